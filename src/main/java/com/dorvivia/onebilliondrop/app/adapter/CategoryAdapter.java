/*
 * Feeds a RecyclerView with one card per CategoryItem, inflating the category_card layout for each
 * new holder and filling it from the list on bind. The card's background colour and thumbnail are
 * both looked up from the item's name through AppData's static helpers, so the name is the only
 * item field used.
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
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.utility.AppData;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference rather than copied; getItemCount and onBindViewHolder read it directly, so
     * changes to the list show only once the adapter is notified.
     */
    private List<CategoryItem> categoryList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;
        public RelativeLayout layoutBody;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
            count = (TextView) view.findViewById(R.id.tvDays);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            layoutBody = (RelativeLayout) view.findViewById(R.id.layoutBody);
        }
    }


    public CategoryAdapter(Context mContext, List<CategoryItem> categoryList) {
        this.mContext = mContext;
        this.categoryList = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CategoryItem item = categoryList.get(position);
        holder.layoutBody.setBackgroundColor(AppData.getColorByCategoryName(item.getName()));
        holder.title.setText(item.getName());
        holder.thumbnail.setImageResource(AppData.getImgByCategoryName(item.getName()));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
