// Stand-in for the Google Maps library class com.google.android.gms.maps.GoogleMap, written for this project,
// with only the members the app calls.
// No map is drawn: it keeps the markers and camera, and its SupportMapFragment lists them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    // Markers in the order they were added, each with its pin.
    final Map<Marker, BitmapDescriptor> markers = new LinkedHashMap<>();
    LatLng target;
    float zoom;
    OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.put(marker, options.getIcon());
        fragment.refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        fragment.refresh();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        fragment.refresh();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
