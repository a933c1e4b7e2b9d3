/*
 * Resolves coordinates to one address on a new thread per call. It asks the platform Geocoder for
 * at most one result, joins that result's address lines with ", ", and copies the locality, admin
 * area, postal code and feature name into a GpsLocationAddress. The handler is called once, after
 * the try block: with status 1 and the result, or with status 0 and null when nothing is found or
 * any exception is thrown.
 */
package com.dorvivia.onebilliondrop.app.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.model.GpsLocationAddress;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a position with the platform's Geocoder, off the UI thread.
 */
public class LocationAddress {

    /**
     * Calls the handler on a background thread with a GpsLocationAddress, or with null when no
     * address is found.
     */
    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final IWSCallHandler callHandler) {
        // A separate thread is used because Geocoder.getFromLocation blocks while the platform
        // service answers.
        new Thread() {
            @Override
            public void run() {
                GpsLocationAddress result = null;
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // The maxResults argument of 1 limits the list to the best match.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder lines = new StringBuilder();
                        // getMaxAddressLineIndex is the index of the last line, and -1 when there
                        // are none, so the loop is inclusive and can run zero times, leaving "".
                        // For example, lines "Main St 1" and "Nairobi" give "Main St 1, Nairobi".
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                        }
                        result = new GpsLocationAddress();
                        result.address = lines.toString();
                        result.city = address.getLocality();
                        result.state = address.getAdminArea();
                        result.zipcode = address.getPostalCode();
                        result.name = address.getFeatureName();
                        result.latitude = latitude;
                        result.longitude = longitude;
                    }
                } catch (Exception ex) {
                    // Any failure, such as an IOException when the geocoding service is
                    // unreachable, leaves result null.
                    ex.printStackTrace();
                }
                // This sits outside the try, so the handler is called after both success and
                // failure, always from this worker thread.
                callHandler.responseStatus(result != null ? 1 : 0, result);
            }
        }.start();
    }
}
