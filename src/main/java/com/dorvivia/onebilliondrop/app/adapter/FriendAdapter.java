/*
 * Binds Friend entries to friend_list_item rows showing name, country and an avatar loaded through
 * Universal Image Loader. Each row also has a button whose label and background reflect whether
 * the friend is followed. Tapping the avatar starts ViewProfileActivity for that friend. Tapping
 * the button passes the position to the hosting FindFriendActivity's handleFollowBtnAction, so the
 * adapter itself does not change the follow state.
 */
package com.dorvivia.onebilliondrop.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.activity.FindFriendActivity;
import com.dorvivia.onebilliondrop.app.activity.ViewProfileActivity;
import com.dorvivia.onebilliondrop.app.model.Friend;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.MyViewHolder> {

    private Context mContext;
    private List<Friend> itemList;
    private DisplayImageOptions options;
    private int cardType=1;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvAddress;
        public Button btnAction;
        public CircleImageView ivProfile;

        public MyViewHolder(View view) {
            super(view);
            ivProfile = (CircleImageView)view.findViewById(R.id.ivProfile);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            btnAction = (Button) view.findViewById(R.id.btnAction);
        }
    }

    public FriendAdapter(Context mContext, List<Friend> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
        // Display options are built once per adapter and shared by every avatar load.
        options = AppUtility.getDisplayImageOptionsBy();
    }

    public FriendAdapter(Context mContext, List<Friend> itemList, int cardType) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.cardType = cardType;
        options = AppUtility.getDisplayImageOptionsBy();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Friend item = itemList.get(position);
        holder.tvName.setText(item.getName());
        holder.tvAddress.setText(item.getCountry());

        // A null or empty link falls back to the bundled placeholder. Setting it explicitly, after
        // cancelling a pending load, keeps a recycled avatar from showing another friend's picture.
        if(item.getUserImgLink()!=null && item.getUserImgLink().length()>0)
            showProfileImage(item.getUserImgLink(), holder.ivProfile);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.ivProfile);
            holder.ivProfile.setImageResource(R.drawable.profile_menu);
        }

        // Both branches set background and text, so a recycled row never keeps the previous
        // friend's Follow or Following state.
        if(item.isFollowed()){
            holder.btnAction.setBackgroundResource(R.drawable.following);
            holder.btnAction.setText("Following");
        } else{
            holder.btnAction.setBackgroundResource(R.drawable.follow);
            holder.btnAction.setText("Follow");
        }

        // Listeners are reassigned on every bind, replacing the ones left from the holder's
        // previous item.
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserProfile(position);
            }
        });

        // The listener captures the bind-time position and handleBtnAction passes it on unchanged,
        // so it points at the right friend only if the activity's list matches this adapter's.
        holder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBtnAction(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void showProfileImage(String imgLink, ImageView iv){
        ImageLoader.getInstance().displayImage(imgLink, iv,options);
    }
    /**
     * Requires the adapter's context to be a FindFriendActivity; any other context makes this cast
     * throw ClassCastException on the first tap.
     */
    private void handleBtnAction(int pos){
        ((FindFriendActivity) mContext).handleFollowBtnAction(pos);
    }
    /**
     * Opens the profile with REQUEST_TYPE 1 and the friend's id under user_id, the same extras
     * FeedAdapter sends for a post's author; here cardType does not gate it.
     */
    public void showUserProfile(int position){
        Friend item = itemList.get(position);
        Intent i = new Intent(mContext, ViewProfileActivity.class);

        i.putExtra("REQUEST_TYPE", 1);
        i.putExtra("user_id", item.getUserId());
        mContext.startActivity(i);
    }

}
