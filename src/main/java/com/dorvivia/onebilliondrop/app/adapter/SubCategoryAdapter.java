/*
 * Fills a RecyclerView with SubCategoryItem cards, reusing the category_card layout that
 * CategoryAdapter uses. On bind each card gets the subcategory name as its title and a thumbnail
 * looked up by that name through AppData.getImgBySubCategoryName.
 */
package com.dorvivia.onebilliondrop.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.SubCategoryItem;
import com.dorvivia.onebilliondrop.app.utility.AppData;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {

    private Context mContext;
    private List<SubCategoryItem> subCategoryList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail;
        public RelativeLayout layoutBody;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
            count = (TextView) view.findViewById(R.id.tvDays);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            layoutBody = (RelativeLayout) view.findViewById(R.id.layoutBody);

        }
    }


    public SubCategoryAdapter(Context mContext, List<SubCategoryItem> subCategoryList) {
        this.mContext = mContext;
        this.subCategoryList = subCategoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sharing category_card means this holder finds the same view ids as CategoryAdapter's
        // holder.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Unlike CategoryAdapter, binding never sets layoutBody's background colour, so cards keep
        // whatever background they already have.
        SubCategoryItem item = subCategoryList.get(position);
        holder.title.setText(item.getName());
        holder.thumbnail.setImageResource(AppData.getImgBySubCategoryName(item.getName()));
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so additions show only after the
        // adapter is notified.
        return subCategoryList.size();
    }
}
