package com.dorvivia.onebilliondrop.app.adapter;

import android.content.Context;

/**
 * A line (the theme's list divider) between rows; orientation 1 is a vertical list. The drawing is
 * the support library's own.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
