// Stand-in for the Google Maps library class com.google.android.gms.maps.model.BitmapDescriptor, written for this project,
// with only the members the app calls.
// Here it only holds a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id this pin was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
