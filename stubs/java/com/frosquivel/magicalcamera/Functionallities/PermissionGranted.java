// Stand-in for the library com.frosquivel.magicalcamera (PermissionGranted), written for this
// project, with only the members the app calls.
package com.frosquivel.magicalcamera.Functionallities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionGranted {
    // The screens forward the results for this code to MagicalCamera.permissionGrant.
    private static final int REQUEST_CODE = 120;

    private final Activity activity;

    public PermissionGranted(Activity activity) {
        this.activity = activity;
    }

    public void checkCameraPermission() {
        ask(Manifest.permission.CAMERA);
    }

    public void checkReadExternalPermission() {
        ask(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void checkWriteExternalPermission() {
        ask(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void checkLocationPermission() {
        ask(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void ask(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }
}
