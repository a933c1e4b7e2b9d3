/*
 * Provides app-wide lookups for drop and category data: a single shared instance holds the
 * currently selected category and drop, and static helpers filter drop lists or map a display name
 * to a drawable resource id or a color int. Every name lookup compares the whole string ignoring
 * case and goes through its branches in order, taking the first match. Each lookup returns a fixed
 * fallback for null or unknown names rather than throwing. The two filters keep their input's
 * order.
 */
package com.dorvivia.onebilliondrop.app.utility;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.model.DropItem;

import java.util.ArrayList;

public class AppData {
    /**
     * Created eagerly when the class loads, so getInstance returns this same object on every call.
     * Whatever one caller writes to the selection fields is seen by every other caller.
     */
    private static AppData ourInstance = new AppData();
    /**
     * Shared selection slot that stays null until some caller assigns it; nothing in this class
     * reads it.
     */
    public CategoryItem  selectedCategoryItem;
    /**
     * Shared selection slot like selectedCategoryItem; it also stays null until some caller
     * assigns it.
     */
    public DropItem selectedDropItem;
    /**
     * Private, so ourInstance is the only instance this class creates.
     */
    private AppData() {}
    public static  AppData getInstance() {
        return ourInstance;
    }


    /**
     * Builds a new list of the drops for which isSearchLocation returns true for the keyword,
     * leaving all_drop_list unchanged. An empty input gives an empty list, and a null list throws
     * NullPointerException in the loop. Example: if items A, B and C come in and only A and C
     * match, the result is [A, C].
     */
    public static ArrayList<DropItem> searchDropByLoc(ArrayList<DropItem> all_drop_list, String location_keyword){
        ArrayList<DropItem> new_drop_list = new ArrayList<>();

        for(DropItem dropItem : all_drop_list){
            if(dropItem.isSearchLocation(location_keyword)){
                new_drop_list.add(dropItem);
            }
        }
        return new_drop_list;
    }

    /**
     * The keyword "All" in any case (for example "all") returns the input list itself, not a copy,
     * so changing the result also changes the caller's list. Any other name builds a new filtered
     * list. A null cate_name throws NullPointerException at the equalsIgnoreCase call.
     */
    public static ArrayList<DropItem> searchDropByCategory(ArrayList<DropItem> all_drop_list, String cate_name){
        if(!cate_name.equalsIgnoreCase("All")){
            ArrayList<DropItem> new_drop_list = new ArrayList<>();
            for(DropItem dropItem : all_drop_list){
                if(dropItem.isSearchCategory(cate_name)){
                    new_drop_list.add(dropItem);
                }
            }
            return new_drop_list;
        }
        return all_drop_list;
    }

    /**
     * Maps one of sixteen category names to its map-pin drawable. Unlike the other lookups, null
     * or unknown names return 0, which Android treats as no resource, so callers must check for 0
     * before using the id. Punctuation must match too: "Industry, Innovation and Infrastructure"
     * without the second comma gets 0.
     */
    public static int getMapPinImgByCategoryName(String drop_title){
        int pin_img = 0;
        // Each branch repeats the null check, so a null title skips every branch and the method
        // returns the initial 0.
        if(drop_title!=null && drop_title.equalsIgnoreCase("No Poverty")){
            pin_img = R.drawable.no_poverty_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Zero Hunger")){
            pin_img = R.drawable.zero_hunger_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Good Health and Well Being")){
            pin_img = R.drawable.good_health_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Quality Education")){
            pin_img = R.drawable.quality_education_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Gender Equality")){
            pin_img = R.drawable.gender_equality_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Clean Water and Sanitation")){
            pin_img = R.drawable.clean_water_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Affordable Clean Energy")){
            pin_img = R.drawable.clean_energy_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Decent Work and Economic Growth")){
            pin_img = R.drawable.economic_growth_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Industry, Innovation, and Infrastructure")){
            pin_img = R.drawable.industry_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Reduced Inequalities")){
            pin_img = R.drawable.reduced_inequalities_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Sustainable Cities and Communities")){
            pin_img = R.drawable.sustainable_cities_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Responsible Consumption and Production")){
            pin_img = R.drawable.responsible_consumption_production_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Climate Action")){
            pin_img = R.drawable.climate_action_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Life Below Water")){
            pin_img = R.drawable.life_below_water_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Life on Land")){
            pin_img = R.drawable.life_on_land_map_icon;
        }else if(drop_title!=null && drop_title.equalsIgnoreCase("Peace, Justice, and Strong Institutions")){
            pin_img = R.drawable.peace_justice_map_icon;
        }
        return pin_img;
    }


    /**
     * Maps the same sixteen category names to a larger category image. Null or unmatched names
     * keep the no_poverty default, so an unknown category shows the same image as "No Poverty".
     */
    public static int getImgByCategoryName(String name){
        int img_id = R.drawable.no_poverty;
        if(name!=null && name.equalsIgnoreCase("No Poverty")){
            img_id = R.drawable.no_poverty;
        }else if(name!=null && name.equalsIgnoreCase("Zero Hunger")){
            img_id = R.drawable.zero_hunger;
        }else if(name!=null && name.equalsIgnoreCase("Good Health and Well Being")){
            img_id = R.drawable.good_health;
        }else if(name!=null && name.equalsIgnoreCase("Quality Education")){
            img_id = R.drawable.quality_education;
        }else if(name!=null && name.equalsIgnoreCase("Gender Equality")){
            img_id = R.drawable.gender_equality;
        }else if(name!=null && name.equalsIgnoreCase("Clean Water and Sanitation")){
            // This category uses clean_waters, while the "Clean Water" sub-category in
            // getImgBySubCategoryName uses a separate clean_water drawable.
            img_id = R.drawable.clean_waters;
        }else if(name!=null && name.equalsIgnoreCase("Affordable Clean Energy")){
            img_id = R.drawable.clean_energy;
        }else if(name!=null && name.equalsIgnoreCase("Decent Work and Economic Growth")){
            img_id = R.drawable.economic_growth;
        }else if(name!=null && name.equalsIgnoreCase("Industry, Innovation, and Infrastructure")){
            img_id = R.drawable.industry;
        }else if(name!=null && name.equalsIgnoreCase("Reduced Inequalities")){
            img_id = R.drawable.reduced_inequalities;
        }else if(name!=null && name.equalsIgnoreCase("Sustainable Cities and Communities")){
            img_id = R.drawable.sustainable_cities;
        }else if(name!=null && name.equalsIgnoreCase("Responsible Consumption and Production")){
            img_id = R.drawable.responsible_consumption;
        }else if(name!=null && name.equalsIgnoreCase("Climate Action")){
            img_id = R.drawable.climate_action;
        }else if(name!=null && name.equalsIgnoreCase("Life Below Water")){
            img_id = R.drawable.life_below_water;
        }else if(name!=null && name.equalsIgnoreCase("Life on Land")){
            img_id = R.drawable.life_on_land;
        }else if(name!=null && name.equalsIgnoreCase("Peace, Justice, and Strong Institutions")){
            img_id = R.drawable.peace_justice;
        }
        return img_id;
    }
    /**
     * Returns a packed color int for the same sixteen category names. The default equals the "No
     * Poverty" value, so null or unknown titles get that color. Example: "climate action" matches
     * regardless of case and returns 0xFF48773E.
     */
    public static int getColorByCategoryName(String category_title){
        int color = 0xFFEB1C2D;
        if(category_title!=null && category_title.equalsIgnoreCase("No Poverty")){
            color = 0xFFEB1C2D;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Zero Hunger")){
            color = 0xFFD3A029;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Good Health and Well Being")){
            color = 0xFF279B48;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Quality Education")){
            color = 0xFFC31F33;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Gender Equality")){
            color = 0xFFEF402B;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Clean Water and Sanitation")){
            color = 0xFF00AED9;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Affordable Clean Energy")){
            color = 0xFFFDB713;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Decent Work and Economic Growth")){
            color = 0xFF8F1838;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Industry, Innovation, and Infrastructure")){
            color = 0xFFF36D25;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Reduced Inequalities")){
            color = 0xFFE11584;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Sustainable Cities and Communities")){
            color = 0xFFF99D26;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Responsible Consumption and Production")){
            color = 0xFFCF8D2A;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Climate Action")){
            color = 0xFF48773E;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Life Below Water")){
            color = 0xFF007DBC;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Life on Land")){
            color = 0xFF3EB049;
        }else if(category_title!=null && category_title.equalsIgnoreCase("Peace, Justice, and Strong Institutions")){
            color = 0xFF02558B;
        }
        return color;
    }


    /**
     * Maps thirty-six sub-category names to their drawables. Null or unmatched names fall back to
     * the no_poverty category image. The comparison covers the whole string, so "Clean Water"
     * never matches "Clean Water and Sanitation".
     */
    public static int getImgBySubCategoryName(String sub_cat_title){
        int img_id = R.drawable.no_poverty;
        if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Clothes")){
            img_id = R.drawable.clothes;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Toys")){
            img_id = R.drawable.toys;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Housing")){
            img_id = R.drawable.housing;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Foster Care for Orphans")){
            img_id = R.drawable.foster_are_for_orphans;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Hygiene Products")){
            img_id = R.drawable.hygiene_products;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Hunger and Nutrition")){
            img_id = R.drawable.hunger_and_nutrition;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Sustainable Agriculture")){
            img_id = R.drawable.sustainable_agriculture;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Medical Clinic")){
            img_id = R.drawable.medical_clinic;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Health Programs")){
            img_id = R.drawable.health_program;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Substance Abuse Programs")){
            img_id = R.drawable.substance_abuse_programs;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Mental Health Programs")){
            img_id = R.drawable.mental_health_programs;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("School")){
            img_id = R.drawable.school;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Teachers")){
            img_id = R.drawable.teachers;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Gender Parity")){
            img_id = R.drawable.gender_parity;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Equal Rights")){
            img_id = R.drawable.equal_rights;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Clean Water")){
            img_id = R.drawable.clean_water;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Sanitation")){
            img_id = R.drawable.sanitation;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Renewable Energy")){
            img_id = R.drawable.renewable_energy;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Sustainable Energy")){
            img_id = R.drawable.sustainable_energy;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Energy Infrastructure")){
            img_id = R.drawable.energy_infrastructure;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Business Capital")){
            img_id = R.drawable.business_capital;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Business Training")){
            img_id = R.drawable.business_training;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Access to Global Markets")){
            img_id = R.drawable.access_to_global_markets;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Banking")){
            img_id = R.drawable.banking;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Waste Management")){
            img_id = R.drawable.waste_management;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Paved Roads")){
            img_id = R.drawable.paved_roads;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Internet")){
            img_id = R.drawable.internet;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Cellular Phone Towers")){
            img_id = R.drawable.cellular_phone_towers;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Electricity Grid")){
            img_id = R.drawable.electricity_grid;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Repair Replinish Coral")){
            img_id = R.drawable.repair_replinish_coral;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Stop Deforestation")){
            img_id = R.drawable.stop_deforestation;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Private Property Rights")){
            img_id = R.drawable.private_property_rights;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Legal Assistance")){
            img_id = R.drawable.legal_assistance;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Human Rights Watch")){
            img_id = R.drawable.human_rights_watch;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Security Training")){
            img_id = R.drawable.security_training;
        }else if(sub_cat_title!=null && sub_cat_title.equalsIgnoreCase("Cultural Diplomacy")){
            img_id = R.drawable.cultural_diplomacy;
        }

        return img_id;
    }
}
