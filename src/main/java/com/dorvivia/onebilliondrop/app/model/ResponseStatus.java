/*
 * Reads the server's JSON replies. The constructors pick out message_code and message, and the
 * parse methods turn a reply into lists of categories, drops or users while recording message_code
 * on the same object. isSuccess treats only a code of 1 as success, and getErrMessage returns the
 * server message or a generic fallback. Every parser catches and prints its own exceptions and
 * returns the items built before the failure, so callers get a possibly shorter list rather than
 * an error.
 */
package com.dorvivia.onebilliondrop.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseStatus {

    public String status;
    public String message;
    /**
     * Stays 0 when the reply lacks message_code or cannot be parsed, and isSuccess reports 0 as
     * failure.
     */
    public int message_code = 0;
    /**
     * Set by the single-argument constructor and by parseCategoryListX; the other paths leave it
     * unchanged.
     */
    public JSONObject jsonObject;

    public ResponseStatus() {
    }

    public ResponseStatus(String jsonResponse) {
        try {
            // Kept in the field so callers can read other keys of the reply after construction.
            this.jsonObject = new JSONObject(jsonResponse);
            if(this.jsonObject.has("message_code"))
                this.message_code = this.jsonObject.getInt("message_code");
            if(this.jsonObject.has("message"))
                this.message = this.jsonObject.getString("message");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ResponseStatus(String jsonResponse, int jsonResType) {
        try {
            // Parsed into a local variable, so unlike the other constructor this one leaves the
            // jsonObject field null.
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("message_code"))
                this.message_code = jsonObject.getInt("message_code");
            if(jsonObject.has("message"))
                this.message = jsonObject.getString("message");
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isSuccess() {
        if(this.message_code == 1)
            return true;
        else
            return false;
    }

    public ArrayList<CategoryItem> parseCategoryListX(String jsonResponse) {
        ArrayList<CategoryItem> arrList = new ArrayList<CategoryItem>();
        try {
            // Expects a top-level array whose element 0 is the status object and whose other
            // elements are categories. An array of three yields two items, each with only an id
            // and a name and no sub-categories.
            JSONArray jsonArr = new JSONArray(jsonResponse);
            if(jsonArr != null && jsonArr.length() > 0){
                this.jsonObject = jsonArr.getJSONObject(0);
                if(this.jsonObject.has("message_code"))
                    this.message_code = this.jsonObject.getInt("message_code");
                for(int ii=1; ii<jsonArr.length(); ii++) {
                    CategoryItem item = new CategoryItem();
                    JSONObject jsonObj = jsonArr.getJSONObject(ii);
                    item.category_id = jsonObj.getString("category_id");
                    item.category_name = jsonObj.getString("category_name");
                    arrList.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrList;
    }

    public ArrayList<CategoryItem> parseCategoryList(String jsonResponse) {
        ArrayList<CategoryItem> arrList = new ArrayList<CategoryItem>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("message_code"))
                this.message_code = jsonObject.getInt("message_code");
            // Expects an object holding a category array; each entry goes through
            // CategoryItem.parseCategoryItem, so sub-categories are included.
            if(jsonObject.has("category")){
                JSONArray jsonArray = jsonObject.getJSONArray("category");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int ii=0; ii<jsonArray.length(); ii++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(ii);
                        CategoryItem item = new CategoryItem();
                        item.parseCategoryItem(jsonObj);
                        arrList.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrList;
    }

    public ArrayList<DropItem> parseDropList(String jsonResponse) {
        ArrayList<DropItem> arrList = new ArrayList<DropItem>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("message_code"))
                this.message_code = jsonObject.getInt("message_code");
            // Items in data are parsed with DropItem.parseItem; an entry with a missing key ends
            // the loop, and only the items before it are kept.
            if(jsonObject.has("data")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int ii=0; ii<jsonArray.length(); ii++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(ii);
                        DropItem item = new DropItem();
                        item.parseItem(jsonObj);
                        arrList.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrList;
    }

    public ArrayList<DropItem> parseFeedList(String jsonResponse) {
        ArrayList<DropItem> arrList = new ArrayList<DropItem>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("message_code"))
                this.message_code = jsonObject.getInt("message_code");
            if(jsonObject.has("data")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int ii=0; ii<jsonArray.length(); ii++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(ii);
                        DropItem item = new DropItem();
                        // Feed entries use parseItemFeed, which also requires name and
                        // user_avatar.
                        item.parseItemFeed(jsonObj);
                        arrList.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrList;
    }

    public ArrayList<Friend> parseFriendList(String jsonResponse) {
        ArrayList<Friend> arrList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("message_code"))
                this.message_code = jsonObject.getInt("message_code");
            // Users are read from all_users with Friend.parseItem.
            if(jsonObject.has("all_users")){
                JSONArray jsonArray = jsonObject.getJSONArray("all_users");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int ii=0; ii<jsonArray.length(); ii++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(ii);
                        Friend item = new Friend();
                        item.parseItem(jsonObj);
                        arrList.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrList;
    }

    /**
     * Only the constructors set message, so after a parse method alone it is null and "Server
     * error." is returned.
     */
    public String getErrMessage(){
        if(this.message != null && this.message.length()>0)
            return this.message;
        else
            return "Server error.";
    }
}
