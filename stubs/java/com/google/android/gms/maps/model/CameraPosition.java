// Stand-in for the Google Maps library class com.google.android.gms.maps.model.CameraPosition, written for this project,
// with only the members the app calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
