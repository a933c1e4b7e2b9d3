/*
 * Holds one user entry from a server user list, filled by parseItem, with getters that turn a null
 * address or country into an empty string and a follow flag.
 */
package com.dorvivia.onebilliondrop.app.model;

import org.json.JSONObject;

public class Friend {

	private String user_id;
	private String name;
	private String email_id;
	private String address;
	private String organisation;
	private String country;
	private String user_avatar;
        /**
         * Public; isFollowed treats any positive value as followed.
         */
        public int is_followed;

	// Refer {"user_id": "4", "name": "...", "email_id": "...", "address": "", "organisation": "", "country": "" }
	
	public Friend() {
        }

        public String getUserId(){
            return user_id;
        }

        public String getTitle(){
            return name;
        }

	public Friend(String name) {
           this.name = name;
	}
	
	public void setTitle(String title) {
	  this.name = title;
	}
	
	public String getName() {
	  return name;
	}
	
	public String getAddress() {
		if(address != null)
			return address;
		else return "";
	}

	public String getCountry() {
		if(country != null)
			return country;
		else return "";
	}

	public String getUserImgLink(){
        return this.user_avatar;
    }
	
	/**
	 * Only the name is lowercased, so srch must already be lowercase for letters to match; a null
	 * name throws NullPointerException.
	 */
	public boolean isSearchBy(String srch){
	     return (this.name.toLowerCase().indexOf(srch) > -1);
    }

	/**
	 * All eight keys are required, and a missing one throws to the caller; getInt also accepts a
	 * numeric string such as "1" for is_followed.
	 */
	public void parseItem(JSONObject jsonObj) throws Exception{
		this.user_id = jsonObj.getString("user_id");
        this.name = jsonObj.getString("name");
        this.email_id = jsonObj.getString("email_id");
        this.address = jsonObj.getString("address");
		this.organisation = jsonObj.getString("organisation");
		this.country = jsonObj.getString("country");
		this.user_avatar = jsonObj.getString("user_avatar");
		this.is_followed = jsonObj.getInt("is_followed");
    }

	public boolean isFollowed() {
		return (this.is_followed > 0);
	}

}
