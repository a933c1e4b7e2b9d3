/*
 * Inflates a RecyclerView and binds each label of nav_drawer_labels into a simple_list_item_1 row.
 * A tap closes the drawer and then passes the row position to the listener. The host must call
 * setUp with its DrawerLayout before any tap, because the click handler uses mDrawerLayout.
 * RecyclerTouchListener turns touch gestures over rows into click and long-click calls with
 * adapter positions.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;

/**
 * The navigation drawer: lists nav_drawer_labels and tells the listener which row was tapped.
 * RecyclerTouchListener is shared with the screens that list rows in a RecyclerView.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Set only by setUp and null before it.
     */
    private DrawerLayout mDrawerLayout;
    private FragmentDrawerListener drawerListener;

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter captures this array, so the row count is its length and a row's position is
        // its index here.
        final String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row view.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles[position]);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The drawer closes before the listener runs, so it is closed even when the
                // listener opens another screen.
                mDrawerLayout.closeDrawers();
                // With no listener set, a tap still closes the drawer.
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return recyclerView;
    }

    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // The toggle links the toolbar's navigation icon to opening and closing this drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Reports a tap and a long press on a row of the RecyclerView, with the row's position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent report true for a completed
                    // single tap, which onInterceptTouchEvent treats as the click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The row is looked up from where the press happened; pressing empty space
                    // finds no row and reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The click fires only when the touch is over a row and the detector reports a
            // finished single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never steals the gesture, so scrolling and the rows' own touch
            // handling keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
