// Stand-in for the Google Maps library class com.google.android.gms.maps.model.BitmapDescriptorFactory, written for this project,
// with only the members the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
