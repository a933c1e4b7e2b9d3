/*
 * Posts a "category_list" request, parses the reply into itemsList and shows it in a two-column
 * grid. Taps are read according to selectedCategory: while it is null the grid holds categories
 * and a tap picks one; otherwise the grid holds that category's sub-categories and a tap picks one
 * of those. Back steps from the sub-categories to the categories. The chosen category, with any
 * chosen sub-category, goes to AppData before PostDropActivity opens.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.adapter.CategoryAdapter;
import com.dorvivia.onebilliondrop.app.adapter.SubCategoryAdapter;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.utility.AppData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * First step of adding a drop: the categories from the server as cards. A category with
 * sub-categories shows them next; the pick goes to AppData.selectedCategoryItem and PostDropActivity
 * opens.
 */
public class CategoryActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView rcList;
    /**
     * One list object for the whole screen: every CategoryAdapter gets it, and handleWSResponse
     * refills it in place.
     */
    private List<CategoryItem> itemsList;
    /**
     * The category whose sub-categories are shown, or null while the categories are shown.
     */
    private CategoryItem selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        buildTabBarUI();
        buildUI();
        loadData();
    }

    private void buildTabBarUI() {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Select Category");

        ImageButton btnBackInHeader = (ImageButton) findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void buildUI() {
        rcList = (RecyclerView) findViewById(R.id.listView);
        // Created empty before the first adapter, so the grid shows nothing until the reply
        // arrives.
        itemsList = new ArrayList<>();

        // Two columns for both the categories and the sub-categories.
        rcList.setLayoutManager(new GridLayoutManager(this, 2));
        rcList.setItemAnimator(new DefaultItemAnimator());
        showCategories();
        // The listener reports an adapter position, and because the adapter is swapped, the same
        // position indexes itemsList or arrSubCat depending on selectedCategory.
        rcList.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, rcList, new FragmentDrawer.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                handleItemClick(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void showCategories() {
        selectedCategory = null;
        rcList.setAdapter(new CategoryAdapter(this, itemsList));
    }

    private void handleItemClick(int position) {
        if (selectedCategory == null) {
            CategoryItem item = itemsList.get(position);
            // Items stay in itemsList between picks, so an earlier sub-category pick on this item
            // is cleared here; otherwise a category without sub-categories could carry an old pick
            // into PostDropActivity.
            item.selectedSubCategoryItem = null;
            if (item.hasSubCate()) {
                selectedCategory = item;
                rcList.setAdapter(new SubCategoryAdapter(this, item.arrSubCat));
            } else {
                showPostDropPage(item);
            }
        } else {
            // The sub-category grid is showing arrSubCat, so the position indexes that list; for
            // example, a tap on position 2 picks the third sub-category.
            selectedCategory.selectedSubCategoryItem = selectedCategory.arrSubCat.get(position);
            showPostDropPage(selectedCategory);
        }
    }

    private void showPostDropPage(CategoryItem item) {
        // The pick travels through the shared AppData object, not through the Intent.
        AppData.getInstance().selectedCategoryItem = item;
        // This screen stays on the back stack, so Back from posting returns to the grid in the
        // mode it was in.
        startActivity(new Intent(this, PostDropActivity.class));
    }

    @Override
    public void onBackPressed() {
        // From the sub-categories, Back returns to the categories.
        if (selectedCategory != null) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    private void loadData() {
        showProgressUI("Loading...");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "category_list");

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int responseStatusCode, final Object data) {
                // Called directly on OkHttp's thread, since dismissProgressUI posts itself to the
                // UI thread.
                dismissProgressUI();
                if (responseStatusCode == 200) {
                    // itemsList and the adapter are changed only on the UI thread, hence the post
                    // before parsing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleWSResponse((String) data);
                        }
                    });
                } else {
                    // Any code other than 200, including 0 when the server can't be reached, gives
                    // this same message.
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    private void handleWSResponse(String responseString) {
        if (responseString != null) {
            ResponseStatus responseStatus = new ResponseStatus();
            // Clearing and refilling keeps the list object the adapters share; showCategories then
            // also resets selectedCategory, so a late reply returns the grid to the categories.
            itemsList.clear();
            itemsList.addAll(responseStatus.parseCategoryList(responseString));
            showCategories();
        }
    }
}
