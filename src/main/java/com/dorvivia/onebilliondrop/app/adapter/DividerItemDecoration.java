package com.dorvivia.onebilliondrop.app.adapter;

import android.content.Context;

/**
 * A line (the theme's list divider) between rows. The drawing is the support library's own.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
