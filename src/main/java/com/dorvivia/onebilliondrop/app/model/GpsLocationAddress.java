/*
 * Plain holder for a resolved address and its coordinates; the text getters turn null into an
 * empty string.
 */
package com.dorvivia.onebilliondrop.app.model;

public class GpsLocationAddress {

	public String address;
    public String city;
    public String state;
    public String zipcode;
	public String name;
    public double latitude;
    public double longitude;

	public GpsLocationAddress() {
	}

	public String getName() {
	  return name;
	}
	
	public String getAddress() {
		if(address != null)
			return address;
		else return "";
	}

	public String getState() {
		if(state != null)
			return state;
		else return "";
	}

	public String getCity() {
		if(city != null)
			return city;
		else return "";
	}

	public String getZipcode() {
		if(zipcode != null)
			return zipcode;
		else return "";
	}

    public String getLatitude() {
        // Concatenation with an empty string yields the double's text form: 12.5 gives "12.5", and
        // an unset coordinate gives "0.0".
        return ""+latitude;
    }

    public String getLongitude() {
        return ""+longitude;
    }
	
	
}
