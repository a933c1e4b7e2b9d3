/*
 * Holds one category and its sub-categories. It is filled either from a server JSON object by
 * parseCategoryItem or built locally with a name and a drawable thumbnail.
 */
package com.dorvivia.onebilliondrop.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryItem {

    public String category_id;
    public String category_name;
	private int thumbnail;
	public ArrayList<SubCategoryItem> arrSubCat;
	/**
	 * Not set anywhere in this class; it holds whichever sub-category a caller picks.
	 */
	public  SubCategoryItem selectedSubCategoryItem;
	
	public CategoryItem(){
        arrSubCat = new ArrayList<SubCategoryItem>();		
	}
	/**
	 * Leaves arrSubCat null, so an item built this way must not be passed to parseCategoryItem
	 * when the JSON has a subcat array.
	 */
	public CategoryItem(String name, int thumbnail) {
		   this.category_name = name;
		   this.thumbnail = thumbnail;
	}
	public String getName() {
	  return category_name;
	}
	
	public void setName(String name) {
	  this.category_name = name;
	}
	
	public int getThumbnail() {
	  return thumbnail;
	}

	public boolean hasSubCate() {
	  return arrSubCat != null && arrSubCat.size() > 0;
	}

	/**
	 * getString throws if category_id or category_name is missing. subcat is optional, and each
	 * entry needs both keys. Entries are appended, so parsing twice into one item doubles the
	 * list.
	 */
	public void parseCategoryItem(JSONObject jsonObj) throws Exception{
		this.category_id = jsonObj.getString("category_id");
        this.category_name = jsonObj.getString("category_name");

		if(jsonObj.has("subcat")) {
			JSONArray jsonArray = jsonObj.getJSONArray("subcat");
			for (int ii = 0; ii < jsonArray.length(); ii++) {

				SubCategoryItem item = new SubCategoryItem();
				JSONObject jsonObjSubCate = jsonArray.getJSONObject(ii);
				item.sub_category_id = jsonObjSubCate.getString("sub_category_id");
				item.sub_category_name = jsonObjSubCate.getString("sub_category_name");
				this.arrSubCat.add(item);
			}
		}
	}
	
		/*
		
		"category_id": "3",
		"category_name": "Music",
		"subcat": [
		   {
			"sub_category_id": "4",
			"sub_category_name": "Instrumental"
		   }
    ]*/
}
