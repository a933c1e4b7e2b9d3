// Stand-in for the Google Maps library class com.google.android.gms.maps.OnMapReadyCallback, written for this project,
// with only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
