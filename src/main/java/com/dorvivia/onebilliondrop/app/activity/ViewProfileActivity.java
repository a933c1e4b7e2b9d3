/*
 * Shows a user's profile header and their posts, and lets the logged-in user follow or unfollow
 * another user. The REQUEST_TYPE extra chooses whose profile it is: 0, or no extras at all, means
 * the logged-in user read from local storage, and any other value means the user named by the
 * user_id extra. onCreate first fills the header from any locally known user, then sends two
 * ServerComHandler requests, one for the posts list and one for the profile details, whose replies
 * refill itemsList and replace selectedUser on the UI thread. The follow button posts a
 * follow_user request and flips the local follow flag when a reply arrives.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.adapter.FeedAdapter;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.DropItem;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ViewProfileActivity extends BaseActivity {
    private RecyclerView rcList;
    private List<DropItem> itemsList;
    private FeedAdapter adapterFeeds;
    private DisplayImageOptions options;
    private TextView tvName, tvLocation;
    private CircleImageView ivProfile;
    private Button btnFollow;
    /**
     * 0 means the logged-in user's own profile; any other value means the profile named by the
     * user_id extra.
     */
    private int requestType;
    private String userId;
    private Toolbar toolbar;

    /**
     * Set at creation only for the user's own profile; otherwise it stays null until the
     * Profile_Details reply arrives, and until then showProfInfo draws nothing.
     */
    User selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        options = AppUtility.getDisplayImageOptionsBy();
        // When the intent has no extras, requestType keeps its default of 0, so the activity shows
        // the logged-in user.
        if(getIntent().getExtras() != null) {
            requestType = getIntent().getIntExtra("REQUEST_TYPE", 0);
            userId = getIntent().getStringExtra("user_id");
        }

        // For the user's own profile, userId is replaced with the stored user's id, so every
        // request below names that user.
        if(requestType==0) {
            selectedUser = User.getUser(ViewProfileActivity.this);
            userId = selectedUser.user_id;
        }

        buildTabBarUI();
        buildUI();
        // populateData runs before the requests so that a stored user appears at once.
        populateData();
        loadData();
        loadUserData();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void buildUI(){
        tvName = (TextView) findViewById(R.id.tvName);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        ivProfile = (CircleImageView) findViewById(R.id.ivProfile);

        btnFollow = (Button) findViewById(R.id.btnFollow);
        // The user's own profile never shows a follow button; showProfInfo also hides it whenever
        // userId matches the logged-in id.
        if(requestType==0){
            btnFollow.setVisibility(View.GONE);
        }
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFollowBtnAction();
            }
        });

        rcList = (RecyclerView) findViewById(R.id.listView);
        itemsList = new ArrayList<DropItem>();
        adapterFeeds = new FeedAdapter(this, itemsList, 1);
        // Span count 1, vertical and not reversed, so this behaves as a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);
        rcList.setItemAnimator(new DefaultItemAnimator());
        rcList.setAdapter(adapterFeeds);

        rcList.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, rcList, new FragmentDrawer.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void buildTabBarUI(){
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Profile");

        ImageButton btnBackInHeader = (ImageButton) findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateFeedUIList(){
        adapterFeeds.notifyDataSetChanged();
    }

    private void populateData(){
        showProfInfo();
    }

    /**
     * Does nothing while selectedUser is null. The button's look and label follow isFollowed, and
     * the id comparison ignores case, so "ab12" and "AB12" count as the same user and the button
     * is hidden.
     */
    private void showProfInfo(){
        if(selectedUser!=null){
            tvName.setText(selectedUser.getName());
            tvLocation.setText(selectedUser.getCountry());

            if(selectedUser.user_avatar!=null) {
                ImageLoader.getInstance().displayImage(selectedUser.user_avatar, ivProfile, options);
            }

            if(selectedUser.isFollowed()) {
                btnFollow.setBackgroundResource(R.drawable.following);
                btnFollow.setText("Following");
            } else {
                btnFollow.setBackgroundResource(R.drawable.follow);
                btnFollow.setText("Follow");
            }

            if(userId.equalsIgnoreCase(User.getUserId(ViewProfileActivity.this))){
                btnFollow.setVisibility(View.GONE);
            }
        }
    }

    private void updateUserData(User usr){
        selectedUser = usr;
        showProfInfo();
    }

    /**
     * This request shows the progress indicator, and the loadUserData callback dismisses it as
     * well, so it closes when the first of the two replies arrives.
     */
    private void loadData(){
        showProgressUI("Loading...");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "user_posts");
        formBuilder.add("user_id", userId);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int code, final Object resObj) {
                dismissProgressUI();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleWSResponse((String) resObj);
                        }
                    });
                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    /**
     * A null reply leaves the list as it is; otherwise itemsList, the list handed to FeedAdapter,
     * is cleared and refilled from parseFeedList, and then the adapter is notified.
     */
    private void handleWSResponse(final String responseString) {
        if (responseString != null) {
            try {
                ResponseStatus responseStatus = new ResponseStatus();
                itemsList.clear();
                itemsList.addAll(responseStatus.parseFeedList(responseString));
                updateFeedUIList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other two requests, a non-200 code is ignored here without a message, and the
     * header keeps what it already showed.
     */
    private void loadUserData(){
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "Profile_Details");
        formBuilder.add("user_id", userId);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int code, final Object resObj) {
                dismissProgressUI();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleWSUserInfoResponse((String) resObj);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a fresh User from the whole reply and replaces selectedUser with it, so the server's
     * follow flag overwrites any flag toggled locally.
     */
    private void handleWSUserInfoResponse(final String responseString) {
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                User usr = new User();
                usr.parseUserItem(jsonObject);
                updateUserData(usr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * userId is the profile being followed, and followed_by is the logged-in user's id read from
     * storage.
     */
    public void handleFollowBtnAction(){
        showProgressUI("Following...");
        String user_id = User.getUserId(this);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "follow_user");
        formBuilder.add("user_id", userId);
        formBuilder.add("followed_by", user_id);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int code, final Object resObj) {
                dismissProgressUI();
                if(code==200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleFollowWSResponse((String) resObj);
                        }
                    });
                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    /**
     * Any non-null reply flips is_followed without reading its content: 0 becomes 1 and any other
     * value becomes 0, and then the header is redrawn. If no user is loaded yet, the resulting
     * exception is caught and nothing changes.
     */
    private void handleFollowWSResponse(final String responseString){
        try {
            if (responseString != null) {
                if(selectedUser.is_followed==0) {
                    selectedUser.is_followed = 1;
                } else {
                    selectedUser.is_followed = 0;
                }

                showProfInfo();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
