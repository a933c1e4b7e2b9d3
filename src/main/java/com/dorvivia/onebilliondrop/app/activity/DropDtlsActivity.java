/*
 * Shows the details of one drop, taken from the AppData singleton's selectedDropItem field.
 * onCreate sets up the toolbar and its back button, looks up the views in buildUI, and then calls
 * populateData only when a drop is present. That order matters because populateData writes into
 * the view fields that buildUI assigns. The screen fills in the user name, address, description,
 * subcategory and a relative event time. Tapping the avatar opens ViewProfileActivity for the
 * drop's owner, and tapping the map link opens ViewDropActivity. Both images load asynchronously
 * through Universal Image Loader with one shared options object, and the post image drives a
 * progress bar.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.DropItem;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class DropDtlsActivity extends BaseActivity {

    public CircleImageView ivProfile;
    public TextView tvName;
    public TextView tvAddress;
    public TextView tvDesc;
    public TextView tvTime;
    public TextView tvCategory;
    public TextView tvViewMap;
    public ImageView ivPost;
    public ProgressBar progressBar;
    public RelativeTimeTextView timestamp;

    /**
     * Display options from AppUtility, shared by the avatar load and the post image load.
     */
    private DisplayImageOptions options;
    private Toolbar toolbar;
    /**
     * The drop being shown, read once in onCreate. When it is null, populateData is skipped and
     * every view keeps its layout defaults.
     */
    private DropItem selectedDrop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_dtls);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title so that only the custom toolbarTitle view, set in
        // buildTabBarUI, shows a heading.
        getSupportActionBar().setTitle("");

        options = AppUtility.getDisplayImageOptionsBy();

        buildTabBarUI();
        // Reading the field leaves the drop in AppData. buildUI must run before populateData
        // because populateData uses the view fields that buildUI assigns.
        selectedDrop = AppData.getInstance().selectedDropItem;
        buildUI();

        if(selectedDrop != null) {
            populateData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void buildTabBarUI() {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Drop Details");

        // The back button is looked up on the whole activity rather than on the toolbar, and its
        // click only finishes this screen.
        ImageButton btnBackInHeader = (ImageButton) findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void buildUI() {
        ivProfile = (CircleImageView)findViewById(R.id.ivProfile);
        tvName = (TextView)findViewById(R.id.tvName);
        tvAddress = (TextView)findViewById(R.id.tvAddress);

        tvDesc = (TextView)findViewById(R.id.tvDesc);
        tvTime = (TextView)findViewById(R.id.tvTime);
        tvCategory = (TextView)findViewById(R.id.tvCategory);
        tvViewMap = (TextView)findViewById(R.id.tvViewMap);

        ivPost = (ImageView)findViewById(R.id.ivPost);
        progressBar = (ProgressBar)findViewById(R.id.loading);
        timestamp = (RelativeTimeTextView)findViewById(R.id.timestamp);
    }

    private void populateData() {
        tvName.setText(selectedDrop.getUserName());
        tvAddress.setText(selectedDrop.getAddress());
        tvDesc.setText(selectedDrop.getDesc());
        tvCategory.setText(selectedDrop.getSubCategoryName());
        // RelativeTimeTextView takes epoch milliseconds and shows the gap from now, so
        // getEventDate must be non-null or this line throws.
        timestamp.setReferenceTime(selectedDrop.getEventDate().getTime());

        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });
        // The drop stays in AppData.selectedDropItem, where ViewDropActivity reads it.
        tvViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DropDtlsActivity.this, ViewDropActivity.class));
            }
        });

        // A null or empty avatar link falls back to the bundled profile_menu drawable.
        if(selectedDrop.getUserImgLink() != null && selectedDrop.getUserImgLink().length() > 0) {
            showProfileImage(selectedDrop.getUserImgLink(), ivProfile);
        } else {
            ivProfile.setImageResource(R.drawable.profile_menu);
        }

        // The post image is made visible only when a link exists. Otherwise it keeps the
        // visibility set by the layout, and the progress bar is left untouched.
        if(selectedDrop.getPostImgLink() != null && selectedDrop.getPostImgLink().length() > 0) {
            ivPost.setVisibility(View.VISIBLE);
            showItemImage(selectedDrop.getPostImgLink(), ivPost, progressBar);
        }
    }

    public void showUserProfile() {
        Intent profle = new Intent(DropDtlsActivity.this, ViewProfileActivity.class);
        // REQUEST_TYPE 1 and the drop owner's user_id are passed as extras for ViewProfileActivity
        // to read.
        profle.putExtra("REQUEST_TYPE", 1);
        profle.putExtra("user_id", selectedDrop.user_id);
        startActivity(profle);
    }

    /**
     * Loads the post image while driving the given progress bar. The bar resets to 0 and shows
     * when loading starts, hides on success or failure, and shows the percent done in between.
     */
    private void showItemImage(String imgLink, final ImageView iv, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(imgLink, iv, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Percent done from the amount loaded so far. For example, current 512 of
                        // total 2048 gives round(25.0) = 25. Because this is float division, a
                        // total of 0 gives NaN or infinity instead of throwing.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                }
        );
    }

    /**
     * Loads the avatar without a progress listener, using the same shared options.
     */
    private void showProfileImage(String imgLink, ImageView iv) {
        ImageLoader.getInstance().displayImage(imgLink, iv, options );
    }

}
