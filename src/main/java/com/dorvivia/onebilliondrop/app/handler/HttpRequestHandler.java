package com.dorvivia.onebilliondrop.app.handler;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Builds form-encoded POST bodies. Every body carries an "action" field naming the server
 * operation.
 */
public class HttpRequestHandler {

    /*
     * POST method
     * action: Login
     * email_id: Email id of the user
     * password: Password of the user
     */
    static public RequestBody getLoginRequestBody(String email, String password) {
	FormBody.Builder formBuilder = new FormBody.Builder();
	// If an add throws, the trace is printed and the body is still built from the fields added so
	// far, so a request can go out with fields missing.
	try {
	    formBuilder.add("action", "Login");
	    formBuilder.add("password", password);
	    formBuilder.add("email_id", email);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return formBuilder.build();
    }    

    /*
    * POST method
    * action: forgot_password
    * email_id: Email id of the user
    */
    static public RequestBody searchForgotPassRequestBody(String email) {
	FormBody.Builder formBuilder = new FormBody.Builder();
	try {
	    formBuilder.add("action", "forgot_password");
	    formBuilder.add("email_id", email);	    
	} catch (Exception ex) {
	    ex.printStackTrace();
	}	
	return formBuilder.build();
    }
		/*
		* POST method
		* action: Registration
		* name: Name of the user
		* email_id: Email id of the user
		* password: Password of the user
		* address: Address of the user
		* country: Name of the user home country
		*/
	static public RequestBody getRegistrationRequestBody(String name, String email, String password, String address, String country) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		try {
			formBuilder.add("action", "Registration");
			formBuilder.add("name", name);
			formBuilder.add("email_id", email);
			formBuilder.add("password", password);
			formBuilder.add("address", address);
			formBuilder.add("country", country);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return formBuilder.build();
	}

		/*
		* POST method
		* action: add_post
		* user_id: Id of the user if Login true
		* category_id: Id of the category going to add the followup
		* sub_category_id: Id of the sub category going to add the followup
		* address: Address of the followup in detail
		* latitude: Latitude of the followup
		* longitude: Longitude of the followup
		* message: Post message of the followup
		*/
		static public RequestBody getAddDropRequestBody(
				String user_id, String category_id, String sub_category_id, String address,
				String latitude, String longitude, String message
				) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			try {
				// Ids and coordinates are sent as the strings given; nothing here checks their
				// format.
				formBuilder.add("action", "add_post");
				formBuilder.add("user_id", user_id);
				formBuilder.add("category_id", category_id);
				formBuilder.add("sub_category_id", sub_category_id);
				formBuilder.add("address", address);
				formBuilder.add("latitude", latitude);
				formBuilder.add("longitude", longitude);
                formBuilder.add("message", message);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return formBuilder.build();
		}
}
