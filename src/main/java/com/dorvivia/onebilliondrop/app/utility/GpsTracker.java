/*
 * Finds one position fix and turns it into an address for the caller's handler. The lookup starts
 * in the constructor. It uses GPS when that provider is on, otherwise the network provider, and
 * tries the last known fix first; if there is none, it registers itself for updates and takes the
 * first one. Each fix goes through fetchAddress, which passes the coordinates to LocationAddress
 * and forwards that class's background-thread callback to the handler. canGetLocation and the
 * location field are the only state shared between the lookup and the public getters.
 */
package com.dorvivia.onebilliondrop.app.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.model.GpsLocationAddress;

/**
 * Finds the device's position (last known, else the next update) and reports its address through
 * the handler. The handler always gets a GpsLocationAddress holding the coordinates, even when no
 * address is found.
 */
public class GpsTracker implements LocationListener {

    /**
     * 60 * 1000 = 60000 ms, so updates are asked for no more often than once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    /**
     * In metres: an update needs the device to move at least 10 m.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private final IWSCallHandler callHandler;
    private LocationManager locationManager;
    /**
     * Null until a fix comes from getLastKnownLocation or onLocationChanged; the getters read 0
     * while it is null.
     */
    private Location location;
    /**
     * Set only in getLocation, which runs once from the constructor, so it reflects the providers
     * at construction; the empty provider callbacks never change it.
     */
    private boolean canGetLocation = false;

    public GpsTracker(Context context, IWSCallHandler callHandler) {
        this.mContext = context;
        this.callHandler = callHandler;
        // The handler is called later on LocationAddress's worker thread, not from within this
        // constructor.
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        if (canGetLocation) {
            // When both providers are on, GPS wins: GPS on and network on gives GPS_PROVIDER.
            String provider = isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            try {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    fetchAddress();
                } else {
                    // Passing this makes onLocationChanged receive the fix; that method
                    // unregisters after the first one.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            } catch (SecurityException ex) {
                // No location permission: nothing is reported.
                ex.printStackTrace();
            }
        }
    }

    private void fetchAddress() {
        // Copied into finals so the callback reports the coordinates that were actually looked up,
        // not whatever the field holds when it runs.
        final double latitude = getLatitude();
        final double longitude = getLongitude();
        new LocationAddress().getAddressFromLocation(latitude, longitude, mContext, new IWSCallHandler() {
            @Override
            public void responseStatus(int responseStatus, Object obj) {
                // A null obj means LocationAddress found no address or failed. A new empty object
                // still carries the coordinates, and responseStatus passes through unchanged (1
                // found, 0 not).
                GpsLocationAddress address = (obj != null) ? (GpsLocationAddress) obj : new GpsLocationAddress();
                address.latitude = latitude;
                address.longitude = longitude;
                // This runs on the geocoding thread, so a handler that touches views has to move
                // that work to the UI thread.
                callHandler.responseStatus(responseStatus, address);
            }
        });
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return (location != null ? location.getLatitude() : 0);
    }

    public double getLongitude() {
        return (location != null ? location.getLongitude() : 0);
    }

    /**
     * Offers the location settings when no location provider is on.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Turning a provider on there does not
                        // restart this tracker, because getLocation runs only from the
                        // constructor.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Removing the listener before fetchAddress limits this tracker to one address lookup per
        // update subscription.
        locationManager.removeUpdates(this);
        fetchAddress();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
