/*
 * Represents one posted drop read from server JSON and turns it into display text, search matches,
 * a creation date and a Google Maps marker. parseItem fills the post fields from a plain listing,
 * while parseItemFeed also requires the poster's name and avatar and reads an email if one is
 * present. The coordinate strings are parsed only on demand, by getLatLng and getMarkerItem. The
 * marker icon comes from getMapPinImg, which looks up drawables by sub-category name first, then
 * by category name, then falls back to a fixed default.
 */
package com.dorvivia.onebilliondrop.app.model;

import android.content.Context;

import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DropItem {

    public String user_id;
    public String post_id;
    public String category_id;
    public String category_name;
    public String sub_category_id;
    public String sub_category_name;
    public String address;
    public String latitude;
    public String longitude;
    public String message;
    public String post_image;
    public String post_created;
    public String user_avatar;
    public String name;
    public String email_id;


    /**
     * Returns "--" when name is null or empty, which is the case after parseItem, since only
     * parseItemFeed sets name.
     */
    public String getUserName(){
        if(this.name != null && this.name.length()>0)
            return this.name;
        else return "--";
    }

    /**
     * Prefers a non-empty sub-category name and otherwise falls back to category_name, which may
     * itself be null; getSubCategoryName applies the same rule.
     */
    public String getName() {
        if(this.sub_category_name != null && this.sub_category_name.length()>0)
            return sub_category_name;
        else
            return this.category_name;
    }

    public String getSubCategoryName() {
        if(this.sub_category_name != null && this.sub_category_name.length()>0)
            return this.sub_category_name;
        else
            return this.category_name;
    }

    public String getCategoryName() {
        return this.category_name;
    }

    public void setName(String name) {
	  this.category_name = name;
	}

    public String getAddress(){
        return this.address;
    }

    public String getDesc() {
        if(this.message != null)
            return this.message;
        else
            return "";
    }

    public String getPostImgLink(){
        return this.post_image;
    }

    public String getUserImgLink(){
        return this.user_avatar;
    }

    /**
     * Case-insensitive substring test. An empty loc matches any non-null address, because indexOf
     * of an empty string returns 0. A null loc throws NullPointerException unless address is null.
     */
    public boolean isSearchLocation(String loc){
        return (this.address != null && this.address.toLowerCase().indexOf(loc.toLowerCase()) > -1);
    }

    /**
     * Same rule as isSearchLocation, applied to category_name, so "mus" matches a category named
     * "Music".
     */
    public boolean isSearchCategory(String cate){
        return (this.category_name != null && this.category_name.toLowerCase().indexOf(cate.toLowerCase()) > -1);
    }


    public Date getEventDate() {
        Date date;
        try {
            // Parses post_created in the device's default time zone. A null or differently
            // formatted value makes parse throw, and the current time is returned instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = dateFormat.parse(post_created);
        } catch(Exception ex){
            date = new Date();
        }
        return date;
    }

	// Refer {"subcat":[],"user_id":"9","post_id":"5","category_id":"3","category_name":"music","sub_category_id":"","sub_category_name":"","address":"yhujygy","latitude":"55","longitude":"6","message":"uy","post_created":"2017-02-10 11:22:49","posted_image":""}
    public void parseItem(JSONObject jsonObj) throws Exception{
        // Every key read here must be present, or getString throws and the exception reaches the
        // caller, with the fields read before it already set.
        this.user_id = jsonObj.getString("user_id");
        this.post_id = jsonObj.getString("post_id");
        this.category_id = jsonObj.getString("category_id");
        this.category_name = jsonObj.getString("category_name");
        this.sub_category_id = jsonObj.getString("sub_category_id");
        this.sub_category_name = jsonObj.getString("sub_category_name");
        this.address = jsonObj.getString("address");
        this.latitude = jsonObj.getString("latitude");
        this.longitude = jsonObj.getString("longitude");
        this.message = jsonObj.getString("message");
        this.post_created = jsonObj.getString("post_created");
        this.post_image = jsonObj.getString("post_image");

		/*
		"subcat": [ ],
            "user_id": "9",
                "post_id": "6",
                "category_id": "3",
                "category_name": "music",
                "sub_category_id": "",
                "sub_category_name": "",
                "address": "yhujygy",
                "latitude": "55",
                "longitude": "6",
                "message": "uy",
                "post_image": "",
                "post_created": "2017-02-10 11:24:24"
		*/

    }

	public void parseItemFeed(JSONObject jsonObj) throws Exception{
		this.user_id = jsonObj.getString("user_id");
		this.post_id = jsonObj.getString("post_id");
		this.category_id = jsonObj.getString("category_id");
		this.category_name = jsonObj.getString("category_name");
		this.sub_category_id = jsonObj.getString("sub_category_id");
		this.sub_category_name = jsonObj.getString("sub_category_name");
		this.address = jsonObj.getString("address");
		this.latitude = jsonObj.getString("latitude");
		this.longitude = jsonObj.getString("longitude");
		this.message = jsonObj.getString("message");
		this.post_created = jsonObj.getString("post_created");
		this.post_image = jsonObj.getString("post_image");
        // name and user_avatar are required for feed entries. email_id is read only when present
        // and otherwise keeps its previous value.
        this.name = jsonObj.getString("name");
        this.user_avatar = jsonObj.getString("user_avatar");
        if(jsonObj.has("email_id"))
            this.email_id = jsonObj.getString("email_id");

		/*
		        "user_id": "6",
            "post_id": "11",
            "category_id": "5",
            "category_name": "music",
            "sub_category_id": "",
            "sub_category_name": "",
            "address": "yhujygy",
            "latitude": "55",
            "longitude": "6",
            "message": "jhi",
            "post_image": "",
            "post_created": "2017-02-10 12:01:34",
            "name": "...",
            "user_avatar": "..."
		}*/
	}

    public LatLng getLatLng(){
        LatLng mapLocation = null;
        try {
            // A null or non-numeric coordinate string throws here, and the method then returns
            // null, so callers must check the result; for example "55" and "6" give a LatLng at
            // 55.0, 6.0.
            double latTmp = Double.parseDouble(this.latitude);
            double lntTmp = Double.parseDouble(this.longitude);

            mapLocation = new LatLng(latTmp, lntTmp);
        }catch (Exception ex){
        }
        return mapLocation;
    }

    public MarkerOptions getMarkerItem(Context context){
        LatLng mapLocation = null;
        MarkerOptions mapLocMarker = null;
        try {
            double latTmp = Double.parseDouble(this.latitude);
            double lntTmp = Double.parseDouble(this.longitude);

            mapLocation = new LatLng(latTmp,lntTmp);
            // Title and snippet come from getName and getDesc, so a post without a message gets an
            // empty snippet. Any failure, including one thrown by getMapPinImg, leaves the result
            // null.
            mapLocMarker = new MarkerOptions().position(mapLocation)
                    .title(this.getName())
                    .snippet(this.getDesc())
                    .icon(BitmapDescriptorFactory.fromResource(getMapPinImg(context)));
        }catch (Exception ex){
        }
        return mapLocMarker;
    }
    public int getMapPinImg(Context context) throws Exception {
        int resID;
	       	if(this.sub_category_name != null && this.sub_category_name.length() > 0) {
		    	// Spaces become underscores after lowercasing, so a sub-category "Street Art"
		    	// looks for the drawable "map_street_art"; getIdentifier returns 0 when no such
		    	// resource exists.
		    	String mapPinName = "map_"+this.sub_category_name.toLowerCase().replaceAll(" ","_");
                resID = context.getResources().getIdentifier(mapPinName, "drawable", context.getPackageName());
		    	if(resID == 0) { // no sub category pin, use the category pin
		    		resID = AppData.getMapPinImgByCategoryName(this.category_name);
		    	}
			} else {
				// Category pins use a suffix instead of a prefix, so "Street Art" looks for
				// "street_art_map_icon". A null category_name throws here, and the exception goes
				// to the caller.
				String mapPinName = this.category_name.toLowerCase().replaceAll(" ","_") + "_map_icon";
				resID = context.getResources().getIdentifier(mapPinName, "drawable", context.getPackageName());
				if(resID == 0) {
					resID = AppData.getMapPinImgByCategoryName(this.category_name);
				}
			}
		    System.out.println(resID+"GetMapPinImg "+this.sub_category_name+", "+this.category_name);
		    // Last fallback, used when both lookups gave 0; if this drawable is also missing, the
		    // method returns 0.
		    if (resID == 0) { // default pin
				resID = context.getResources().getIdentifier("no_poverty_map_icon", "drawable", context.getPackageName());
			}		    
        return resID;
    }
}
