package com.dorvivia.onebilliondrop.app.model;

import android.content.Context;

import com.dorvivia.onebilliondrop.app.utility.AppSharePreference;

import org.json.JSONObject;

/**
 * A user as the server sends it. The signed-in user is kept as JSON through AppSharePreference.
 */
public class User {

    private static final String USER_DATA_KEY = "USER_DATA_KEY";

    public String user_id;
    public String name;
    public String email_id;
    public String password;
    public String address;
    public String country;
    public String organisation;
    public String user_avatar;
    /**
     * Follow flag from the server; any value above 0 counts as followed.
     */
    public int is_followed;

    // Refer {"message_code": 1, "user_id": "4", "name": "...", "email_id": "...", "address": "", "country": "", "organisation": "", "user_avatar": ""}

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public boolean isFollowed() {
        return (this.is_followed > 0);
    }

    /**
     * Reads the user from the Registration or Login reply.
     */
    public void regUserData(JSONObject jsonObj) throws Exception {
        parseUserItem(jsonObj);
    }

    /**
     * Reads the user from the update_profile reply.
     */
    public void parseUserData(String jsonResponse) throws Exception {
        parseUserItem(new JSONObject(jsonResponse));
    }

    /**
     * user_id is required and a missing one throws; the other keys read as "" when absent. The
     * password is never part of a reply, so it keeps its value.
     */
    public void parseUserItem(JSONObject jsonObj) throws Exception {
        this.user_id = jsonObj.getString("user_id");
        this.name = jsonObj.optString("name");
        this.email_id = jsonObj.optString("email_id");
        this.address = jsonObj.optString("address");
        this.country = jsonObj.optString("country");
        this.organisation = jsonObj.optString("organisation");
        this.user_avatar = jsonObj.optString("user_avatar");
        this.is_followed = jsonObj.optInt("is_followed");
    }

    public void saveData(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", user_id);
            jsonObj.put("name", name);
            jsonObj.put("email_id", email_id);
            jsonObj.put("password", password);
            jsonObj.put("address", address);
            jsonObj.put("country", country);
            jsonObj.put("organisation", organisation);
            jsonObj.put("user_avatar", user_avatar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new AppSharePreference(context).setValue_string(USER_DATA_KEY, jsonObj.toString());
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static User getUser(Context context) {
        String userData = new AppSharePreference(context).getValue_string(USER_DATA_KEY);
        if (userData.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(userData);
                User user = new User();
                user.parseUserItem(jsonObj);
                user.password = jsonObj.optString("password", null);
                return user;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * "" when nobody is signed in, so it can go into a form as it is.
     */
    public static String getUserId(Context context) {
        User user = getUser(context);
        return (user != null ? user.user_id : "");
    }

    public static boolean isLoggedIn(Context context) {
        return getUser(context) != null;
    }

    /**
     * Forgets the signed-in user.
     */
    public static void logout(Context context) {
        new AppSharePreference(context).removeKey(USER_DATA_KEY);
    }
}
