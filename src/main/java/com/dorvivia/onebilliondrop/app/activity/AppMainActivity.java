/*
 * Checks for a stored user before building any UI, and with none it closes itself and opens the
 * login screen. Otherwise it ties the toolbar to the drawer, reuses or adds the home fragment in
 * container_body, and routes each drawer tap by its position to that fragment or to another
 * screen. The home fragment must be in place before displayView runs, since displayView calls into
 * it. Signing out clears the stored user and returns to login.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.User;

/**
 * The launcher: the home feed and the map of drops (both in HomeListFragment) under a toolbar, with
 * the navigation drawer. Nobody signed in opens the login screen instead.
 */
public class AppMainActivity extends BaseActivity implements FragmentDrawer.FragmentDrawerListener {

    private Toolbar toolbar;
    private FragmentDrawer drawerFragment;
    private HomeListFragment homeListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!User.isLoggedIn(this)) {
            showLoginPage();
            // Without this return, setContentView and the drawer set-up would still run on an
            // activity that is already finishing.
            return;
        }

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        // After a recreation, such as a rotation, the fragment manager already holds the restored
        // fragment under container_body, so looking it up first avoids adding a second copy.
        homeListFragment = (HomeListFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (homeListFragment == null) {
            homeListFragment = new HomeListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_body, homeListFragment).commit();
        }
        // Runs on every create, so a recreated screen always comes back on the feed rather than
        // the map.
        displayView(0);

        // After a sign-up the profile popup shows once over the home feed.
        if (savedInstanceState == null && getIntent().getIntExtra("REQUEST_TYPE", 0) == 1) {
            new ProfileDialogFragment().show(getSupportFragmentManager(), "profile");
        }
    }

    /**
     * 0 shows the home feed and 1 the drops on a map.
     */
    public void displayView(int position) {
        homeListFragment.showMapView(position == 1);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // The position is the row index FragmentDrawer reports, so these cases must follow the
        // order of nav_drawer_labels; positions above 6 do nothing.
        switch (position) {
            case 0:
            case 1:
                displayView(position);
                break;
            case 2:
                homeListFragment.openCategoryPage();
                break;
            case 3:
                startActivity(new Intent(this, FindFriendActivity.class));
                break;
            case 4:
                Intent profile = new Intent(this, ViewProfileActivity.class);
                profile.putExtra("REQUEST_TYPE", 0);
                startActivity(profile);
                break;
            case 5:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case 6:
                // Removing the stored user first makes isLoggedIn false, so relaunching this
                // screen sends the user to login again.
                User.logout(this);
                showLoginPage();
                break;
            default:
                break;
        }
    }

    private void showLoginPage() {
        // Finishing drops this screen from the back stack, so Back from the login screen does not
        // return to it.
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
