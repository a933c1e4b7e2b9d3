// Stand-in for the library com.frosquivel.magicalcamera (MagicalCamera), written for this
// project, with only the members the app calls.
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.frosquivel.magicalcamera.Functionallities.PermissionGranted;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MagicalCamera {
    public static final int TAKE_PHOTO = 1001;
    public static final int SELECT_PHOTO = 1002;
    // The code PermissionGranted asks for permissions with.
    private static final int PERMISSION_REQUEST_CODE = 120;

    private final Activity activity;
    private final int resizePhotoPixelsPercentage;
    private final PermissionGranted permissionGranted;
    private final Map<String, Boolean> grantedPermissions = new HashMap<>();
    private Bitmap photo;

    public MagicalCamera(Activity activity, int resizePhotoPixelsPercentage, PermissionGranted permissionGranted) {
        this.activity = activity;
        this.resizePhotoPixelsPercentage = resizePhotoPixelsPercentage;
        this.permissionGranted = permissionGranted;
    }

    public void takePhoto() {
        try {
            // No EXTRA_OUTPUT is passed, so the camera app returns only the small thumbnail in the
            // "data" extra that resultPhoto reads. The library instead points the camera at a file
            // and loads the full-size photo from it.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No camera app: nothing happens.
        }
    }

    public void selectedPicture(String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(pick, title), SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No gallery app: nothing happens.
        }
    }

    @SuppressWarnings("deprecation") // Bundle.get: the typed getter is API 33+.
    public void resultPhoto(int requestCode, int resultCode, Intent data) {
        photo = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == TAKE_PHOTO) {
            Bundle extras = data.getExtras();
            Object extra = extras != null ? extras.get("data") : null;
            if (extra instanceof Bitmap) {
                bitmap = (Bitmap) extra;
            }
        } else if (requestCode == SELECT_PHOTO) {
            bitmap = decode(data.getData());
        }
        if (bitmap != null) {
            int width = Math.max(1, bitmap.getWidth() * resizePhotoPixelsPercentage / 100);
            int height = Math.max(1, bitmap.getHeight() * resizePhotoPixelsPercentage / 100);
            photo = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void permissionGrant(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            grantedPermissions.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
