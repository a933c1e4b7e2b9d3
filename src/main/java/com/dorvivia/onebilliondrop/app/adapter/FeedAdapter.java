/*
 * Binds DropItem posts to feed_list_item cards showing user name, address, description,
 * subcategory and a relative timestamp. It also shows an avatar and an optional post image, both
 * loaded through Universal Image Loader with shared display options. Tapping the map link stores
 * the item in AppData and starts ViewDropActivity. Tapping the avatar starts ViewProfileActivity
 * with the user's id unless cardType is 1. Both click handlers look the item up again by the
 * position captured at bind time.
 */
package com.dorvivia.onebilliondrop.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.activity.ViewDropActivity;
import com.dorvivia.onebilliondrop.app.activity.ViewProfileActivity;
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

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

    private Context mContext;
    private List<DropItem> itemList;
    private DisplayImageOptions options;
    /**
     * Selects card behaviour: a value of 1 turns off the avatar's profile navigation, and the
     * two-argument constructor leaves it at 0.
     */
    private int cardType=0;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvAddress, tvTime, tvDesc, tvCategory, tvViewMap;
        public ImageView ivPost;
        public ProgressBar progressBar;
        public RelativeTimeTextView timestamp;
        public CircleImageView ivProfile;

        public MyViewHolder(View view) {
            super(view);
            ivProfile = (CircleImageView)view.findViewById(R.id.ivProfile);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            tvViewMap = (TextView) view.findViewById(R.id.tvViewMap);
            ivPost = (ImageView) view.findViewById(R.id.ivPost) ;
            progressBar= (ProgressBar) view.findViewById(R.id.loading);
            timestamp = (RelativeTimeTextView) view.findViewById(R.id.timestamp);
        }
    }

    public FeedAdapter(Context mContext, List<DropItem> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
        // Both constructors build the same display options once, and every avatar and post image
        // load reuses them.
        options = AppUtility.getDisplayImageOptionsBy();
    }

    public FeedAdapter(Context mContext, List<DropItem> itemList, int cardType) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.cardType = cardType;
        options = AppUtility.getDisplayImageOptionsBy();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        DropItem item = itemList.get(position);
        holder.tvName.setText(item.getUserName());
        holder.tvAddress.setText(item.getAddress());
        holder.tvDesc.setText(item.getDesc());
        holder.tvCategory.setText(item.getSubCategoryName());

        // RelativeTimeTextView takes epoch milliseconds and renders them relative to now, so
        // getEventDate must not return null here.
        holder.timestamp.setReferenceTime(item.getEventDate().getTime());

        // The listener keeps the bind-time position, so if the list changes order without the
        // adapter being notified, the tap opens a different item.
        holder.tvViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropItem(position);
            }
        });
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserProfile(position);
            }
        });
        // A null or empty link falls back to the bundled placeholder. Setting it explicitly, after
        // cancelling a pending load, keeps a recycled avatar from showing the previous user's picture.
        if(item.getUserImgLink()!=null && item.getUserImgLink().length()>0)
            showProfileImage(item.getUserImgLink(), holder.ivProfile);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.ivProfile);
            holder.ivProfile.setImageResource(R.drawable.profile_menu);
        }

        // Posts without an image collapse the image view to GONE so the card shrinks instead of
        // keeping an empty gap; a recycled holder that then gets an image is made VISIBLE again.
        if(item.getPostImgLink() !=null && item.getPostImgLink().length()>0) {
            holder.ivPost.setVisibility(View.VISIBLE);
            showItemImage(item.getPostImgLink(), holder.ivPost, holder.progressBar);
        } else {
            holder.ivPost.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * The progress bar is reset and shown when loading starts and hidden on failure or completion,
     * so it is visible only while a download is in flight.
     */
    private void showItemImage(String imgLink, ImageView iv, final ProgressBar progressBar){
        ImageLoader.getInstance().displayImage(imgLink, iv,options, new SimpleImageLoadingListener(){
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
                // Turns the loaded amount into a percentage; with 512 of 2048 loaded, 100.0f * 512
                // / 2048 = 25.0, so the bar shows 25.
                progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
    }

    private void showProfileImage(String imgLink, ImageView iv){
        ImageLoader.getInstance().displayImage(imgLink, iv,options);
    }
    /**
     * Opens the poster's profile with REQUEST_TYPE 1 and the item's user_id; when cardType is 1
     * the tap does nothing.
     */
    public void showUserProfile(int position){
        if(cardType != 1) {
            DropItem item = itemList.get(position);
            Intent i = new Intent(mContext, ViewProfileActivity.class);

            i.putExtra("REQUEST_TYPE", 1);
            i.putExtra("user_id", item.user_id);
            mContext.startActivity(i);
        }
    }
    public void showDropItem(int position){
        DropItem item = itemList.get(position);
        // The selected item is handed over through the shared AppData singleton rather than the
        // Intent, so it has to be stored before the activity starts.
        AppData.getInstance().selectedDropItem = item;

        Intent i = new Intent(mContext, ViewDropActivity.class);
        mContext.startActivity(i);
    }

}
