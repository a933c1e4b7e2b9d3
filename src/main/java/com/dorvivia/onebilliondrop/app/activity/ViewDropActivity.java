/*
 * Shows one drop on a Google map. onCreate reads the drop chosen elsewhere from the shared AppData
 * singleton and asks the map fragment to load asynchronously; once the map is ready, the drop's
 * marker is drawn and the camera is centred on it. The header's back button just finishes the
 * activity.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.DropItem;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

public class ViewDropActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private DropItem selectedDrop;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_drop);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        buildTabBarUI();

        // Read only once, at creation; if it is null, the map stays empty when it becomes ready.
        selectedDrop = AppData.getInstance().selectedDropItem;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void buildTabBarUI(){
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("View Drop");

        ImageButton btnBackInHeader = (ImageButton) findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(selectedDrop!=null){
            showMarkersToGMap();
        }
    }

    /**
     * Clears earlier markers so that only this drop shows. No marker is added when getMarkerItem
     * returns null, and the camera moves to zoom level 10 only when the drop has a position.
     */
    private void showMarkersToGMap(){
        if(mMap!=null){
            mMap.clear();
        }

        MarkerOptions mItem = selectedDrop.getMarkerItem(this);
        if(mMap!=null && mItem!=null){

            mMap.addMarker(mItem);
            if(selectedDrop.getLatLng()!=null){
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedDrop.getLatLng(), 10));
            }
        }
    }
}
