/*
 * Shows a server-supplied list of users, lets the user narrow it with a search box, and toggles a
 * follow flag on an entry. onCreate creates the master list, builds the toolbar and list UI, then
 * calls loadData. loadData posts a "get_alluser" form and, on status 200, fills both the master
 * list itemsListData and the displayed list itemsList on the UI thread. handleSearchBy rebuilds
 * itemsList from itemsListData, so the master list keeps the full result while itemsList holds
 * what the adapter renders. showUserProfile and handleFollowBtnAction take positions into
 * itemsList, so a position refers to the current filtered view.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.adapter.DividerItemDecoration;
import com.dorvivia.onebilliondrop.app.adapter.FriendAdapter;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.Friend;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FindFriendActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friend_page);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // The master list is created before buildUI and loadData, so handleWSResponse and
        // handleSearchBy never see it null.
        itemsListData = new ArrayList<>();

        buildTabBarUI();
        buildUI();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildTabBarUI() {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Find Friend");

        ImageButton btnSearch = (ImageButton) this.findViewById(R.id.btnSearch);
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchUI();
            }
        });

        ImageButton btnBackInHeader = (ImageButton) this.findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private SearchView searchView;
    private FriendAdapter adapterEvents;
    private RecyclerView rcList;
    /**
     * itemsList is the list handed to FriendAdapter and is only cleared and refilled in this
     * class, never reassigned after buildUI; itemsListData is the unfiltered copy that searches
     * read from.
     */
    private List<Friend> itemsList;
    private List<Friend> itemsListData;

    // Method to build the UI
    private void buildUI() {
        searchView = (SearchView) this.findViewById(R.id.searchView);
        searchView.setQueryHint("Search Location");
        searchView.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(this);

        rcList = (RecyclerView) this.findViewById(R.id.listView);

        itemsList = new ArrayList<>();

        adapterEvents = new FriendAdapter(this, itemsList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

        rcList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rcList.setLayoutManager(mLayoutManager);
        rcList.setItemAnimator(new DefaultItemAnimator());
        rcList.setAdapter(adapterEvents);
        rcList.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, rcList, new FragmentDrawer.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * pos indexes the filtered itemsList, not the master list; the profile screen receives
     * REQUEST_TYPE 1 and the chosen friend's user id.
     */
    public void showUserProfile(int pos) {
        Friend item = itemsList.get(pos);
        Intent i = new Intent(this, ViewProfileActivity.class);
        i.putExtra("REQUEST_TYPE", 1);
        i.putExtra("user_id", item.getUserId());
        startActivity(i);
    }

    // Method to show/hide the search UI.
    private void showSearchUI() {
        // Each tap flips the search box between shown and gone; hiding it does not clear an active
        // filter.
        searchView.setVisibility((searchView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    // Action to handle search query
    @Override
    public boolean onQueryTextSubmit(String query) {
        handleSearchBy(query);
        // Returning false leaves the SearchView's own submit handling in place after the list has
        // been filtered.
        return false;
    }

    // Action to listen on search text event.
    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering runs only on submit; while typing, only clearing the box reacts, restoring the
        // full list, and returning true marks the change as handled.
        if (newText.length() == 0) {
            handleSearchBy(newText);
        }
        return true;
    }

    // Filters the friend list by the search text; empty text shows all
    private void handleSearchBy(String searchText) {
        itemsList.clear();
        // The text is lowercased once and each master entry is tested with Friend.isSearchBy,
        // keeping master-list order; empty text instead copies every entry, e.g. 12 loaded friends
        // all reappear.
        if (searchText.length() > 0) {
            for (Friend item : itemsListData) {
                if (item.isSearchBy(searchText.toLowerCase())) {
                    itemsList.add(item);
                }
            }
        } else {
            itemsList.addAll(itemsListData);
        }
        adapterEvents.notifyDataSetChanged();
    }

    private void loadData() {
        // The progress indicator is dismissed in the callback whatever the status, so it never
        // stays up after a reply.
        showProgressUI("Loading...");

        String user_id = User.getUserId(this);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "get_alluser");
        formBuilder.add("user_id", user_id);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int responseStatusCode, final Object data) {
                dismissProgressUI();
                if (responseStatusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is cast to String and handled on the UI thread, so the
                            // list changes and the adapter notification happen there.
                            handleWSResponse((String) data);
                        }
                    });

                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    private void handleWSResponse(String responseString) {
        if (responseString != null) {
            try {
                ResponseStatus responseStatus = new ResponseStatus();

                // Both lists are cleared before parsing, so a reload drops any active search
                // filter and shows the full result; if parsing throws, the exception is printed
                // and the lists stay empty.
                itemsList.clear();
                itemsListData.clear();

                itemsListData.addAll(responseStatus.parseFriendList(responseString));
                itemsList.addAll(itemsListData);

                adapterEvents.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Position in itemsList of the user from the most recent follow request;
     * handleFollowWSResponse reads it when the reply arrives.
     */
    private int selectedUserIndex;

    public void handleFollowBtnAction(int pos) {
        selectedUserIndex = pos;
        showProgressUI("Following...");

        Friend item = itemsList.get(pos);
        String user_id = User.getUserId(this);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "follow_user");
        // user_id carries the friend being followed and followed_by the logged-in user.
        formBuilder.add("user_id", item.getUserId());
        formBuilder.add("followed_by", user_id);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int responseStatusCode, final Object data) {
                dismissProgressUI();
                if (responseStatusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleFollowWSResponse((String) data);
                        }
                    });

                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    private void handleFollowWSResponse(String responseString) {
        try {
            if (responseString != null) {
                // The reply content is not read: any non-null 200 reply flips is_followed locally,
                // 0 becoming 1 and any other value becoming 0, then the row is redrawn.
                Friend item = itemsList.get(selectedUserIndex);
                if (item.is_followed == 0)
                    item.is_followed = 1;
                else
                    item.is_followed = 0;

                adapterEvents.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
