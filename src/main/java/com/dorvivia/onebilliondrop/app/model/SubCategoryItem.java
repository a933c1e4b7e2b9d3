/*
 * Holds a sub-category's id and name; getName returns the name.
 */
package com.dorvivia.onebilliondrop.app.model;

public class SubCategoryItem {

    public String sub_category_id;
    public String sub_category_name;

    public String getName() {
        return sub_category_name;
    }
}
