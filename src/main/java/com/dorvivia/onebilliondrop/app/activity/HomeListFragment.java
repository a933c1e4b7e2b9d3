/*
 * Home screen fragment that shows posts from followed users either as a feed list or as markers on
 * a Google map, with a location search and a category filter that act on the map. onCreate creates
 * arrDropItems and starts loadData before any view exists; on a 200 reply handleWSResponse fills
 * feedsList for FeedAdapter and arrDropItems as the master copy for searches, then redraws
 * markers. The map arrives separately through onMapReady, and the reply may come before or after
 * it, so both paths draw markers and showMarkersToGMap tolerates a null map. showMapView stores
 * the requested mode in isMapShown so buildUI can apply it once the layout exists.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.adapter.FeedAdapter;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.DropItem;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class HomeListFragment extends Fragment implements OnMapReadyCallback, SearchView.OnQueryTextListener {


    private static final String TAG = HomeListFragment.class.getSimpleName();
    public static final NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

    private EditText etLab;
    private ListView listViewCategory;

    // Google Map
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private SearchView searchView;

    private FeedAdapter adapterFeeds;
    private RecyclerView rcList;

    private List<DropItem> feedsList;
    private View layoutMap;
    private boolean isMapShown;

    public HomeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created before loadData so the reply handler and the map callback always find a list to
        // fill or read.
        arrDropItems = new ArrayList<DropItem>();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
        buildUI(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void buildUI(View view) {

        rcList = (RecyclerView) view.findViewById(R.id.rvList);
        feedsList = new ArrayList<>();

        adapterFeeds = new FeedAdapter(getActivity(), feedsList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);
        rcList.setItemAnimator(new DefaultItemAnimator());
        rcList.setAdapter(adapterFeeds);

        layoutMap = view.findViewById(R.id.layoutMap);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        listViewCategory = (ListView) view.findViewById(R.id.listViewCategory);
        listViewCategory.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.category_filter)));
        listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped category string filters the master list through
                // AppData.searchDropByCategory; only the map markers change, the feed list keeps
                // every post.
                showMarkersToGMap(AppData.searchDropByCategory(arrDropItems, (String) parent.getItemAtPosition(position)));
            }
        });

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, which is why mMap may still be null when markers are
        // first drawn.
        mapFragment.getMapAsync(this);
        // Applies a mode requested through showMapView before this view was built.
        showMapView(isMapShown);
    }

    /**
     * Shows the drops on the map, or the feed list. Kept until the view exists.
     */
    public void showMapView(boolean isMap) {
        isMapShown = isMap;
        // buildUI assigns rcList before layoutMap, so a non-null layoutMap means rcList is set as
        // well.
        if (layoutMap != null) {
            layoutMap.setVisibility(isMap ? View.VISIBLE : View.GONE);
            rcList.setVisibility(isMap ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The map, search and filter items all call the host's displayView(1) first and then
        // toggle their panel; the add item skips displayView.
        if (id == R.id.mapView) {
            ((AppMainActivity) getActivity()).displayView(1);
            return true;
        } else if (id == R.id.action_search) {
            ((AppMainActivity) getActivity()).displayView(1);
            showHideSearchView();
            return true;
        } else if (id == R.id.action_filter) {
            ((AppMainActivity) getActivity()).displayView(1);
            showHideFilterView();
            return true;
        } else if (id == R.id.action_add) {
            openCategoryPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The location search runs over the master list and replaces the markers with the matches;
        // the feed list is not filtered, and false keeps the SearchView's default submit handling.
        ArrayList<DropItem> arrSearchPlace = AppData.searchDropByLoc(arrDropItems, query);
        showMarkersToGMap(arrSearchPlace);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typing alone does nothing; only a submitted query searches.
        return true;
    }

    private ArrayList<DropItem> arrDropItems = null;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A tap on a marker's info window opens the drop's details.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The tag set in showMarkersToGMap gives back the marker's DropItem, which is
                // handed over through the shared AppData instance rather than the Intent.
                AppData.getInstance().selectedDropItem = (DropItem) marker.getTag();
                startActivity(new Intent(getActivity(), DropDtlsActivity.class));
            }
        });
        // Draws whatever has already loaded; if the reply comes later, handleWSResponse draws the
        // markers.
        if (arrDropItems != null) {
            showMarkersToGMap(arrDropItems);
        }
    }

    private void showMarkersToGMap(ArrayList<DropItem> arrayList) {
        if (mMap != null) {
            // Clearing first makes each search or filter replace the markers instead of adding to
            // them.
            mMap.clear();
        }
        for (DropItem item : arrayList) {
            MarkerOptions mItem = item.getMarkerItem(getActivity());
            // Items whose getMarkerItem returns null are skipped, and without a map the loop adds
            // nothing.
            if (mMap != null && mItem != null) {
                mMap.addMarker(mItem).setTag(item);
                if (item.getLatLng() != null) {
                    // The camera jumps to every placed marker at zoom 10, so it ends on the last
                    // item with a position; with three drops it rests on the third.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(item.getLatLng(), 10));
                }
            }
        }
    }

    private void updateFeedUIList() {
        adapterFeeds.notifyDataSetChanged();
    }

    public void showHideSearchView() {
        // Opening search hides the category list, and opening the filter hides search, so at most
        // one panel is visible.
        listViewCategory.setVisibility(View.GONE);
        searchView.setVisibility((searchView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    public void showHideFilterView() {
        searchView.setVisibility(View.GONE);
        listViewCategory.setVisibility((listViewCategory.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    public void openCategoryPage() {
        // Adding a post needs a login, so a logged-out user is sent to LoginActivity instead.
        if (User.isLoggedIn(getActivity())) {
            Intent i = new Intent(getActivity(), CategoryActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    private void loadData() {
        String user_id = User.getUserId(getActivity());
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "Followed_Post_List");
        formBuilder.add("user_id", user_id);

        RequestBody body = formBuilder.build();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int responseStatusCode, final Object data) {
                // Non-200 replies are ignored here, with no message or progress indicator.
                if (responseStatusCode == 200) {
                    // The fragment may be detached by the time the reply arrives, and getActivity
                    // is then null.
                    if(getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleWSResponse((String) data);
                        }
                    });

                }
            }
        });
    }

    private void handleWSResponse(String responseString){
        if (responseString != null) {
            try {
                ResponseStatus responseStatus = new ResponseStatus();

                // feedsList and arrDropItems are separate lists holding the same items, so later
                // searches read arrDropItems and never alter what the feed shows.
                feedsList.clear();
                feedsList.addAll(responseStatus.parseFeedList(responseString));
                arrDropItems.clear();
                arrDropItems.addAll(feedsList);

                updateFeedUIList();
                showMarkersToGMap(arrDropItems);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
