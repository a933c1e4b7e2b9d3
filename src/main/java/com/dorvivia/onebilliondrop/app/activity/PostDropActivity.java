/*
 * Lets the user compose and send a post for the category already selected in AppData: a required
 * location, an optional note and an optional photo. The location comes from GpsTracker, which
 * reports through responseStatus, or from the place picker, whose place is resolved to coordinates
 * and then to an address by LocationAddress. Both paths fill gpsLocationAddress, which doPostDrop
 * requires before sending. A photo goes from MagicalCamera through CropActivity into currBitmap.
 * doPostDrop builds a multipart form, sends it through ServerComHandler, and opens AppMainActivity
 * when the response reports success.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.model.GpsLocationAddress;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppConstants;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.dorvivia.onebilliondrop.app.utility.GpsTracker;
import com.dorvivia.onebilliondrop.app.utility.LocationAddress;
import com.frosquivel.magicalcamera.Functionallities.PermissionGranted;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.github.nortera.placepicker.PlaceDetail;
import com.github.nortera.placepicker.PlacePicker;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostDropActivity extends BaseActivity implements IWSCallHandler,ActionSheet.ActionSheetListener {

    /**
     * Read only once, when cameraInit builds MagicalCamera; the int is passed by value, so
     * changing this field afterwards does not affect the camera already created.
     */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 20;
    /**
     * Must differ from the place picker's 2806, because onActivityResult routes on the request
     * code and hands any code it does not match to MagicalCamera.
     */
    private static final int REQUEST_CROP_IMAGE = 10011;

    private Toolbar toolbar;

    private TextView tvCategory;
    private EditText etLocation;
    private EditText etNote;
    private ImageView ivPost;

    private GpsTracker gpsTracker;
    private GpsLocationAddress gpsLocationAddress;

    /**
     * Taken from AppData in populateData; its selected subcategory is read only when the form is
     * built, so that is the value that gets posted.
     */
    private CategoryItem currCategory;
    /**
     * Null until a crop succeeds; while it is null, the form is sent without an image part.
     */
    private Bitmap currBitmap;

    private MagicalCamera magicalCamera;
    private PermissionGranted permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drop);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        cameraInit();

        buildTabBarUI();

        buildUI();

        // Must run after buildUI, because it writes to tvCategory, which buildUI looks up.
        populateData();

        // Fine location is requested here under code 200; onRequestPermissionsResult takes no
        // action for that code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        200);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume, so each return to this screen creates a new GpsTracker;
        // responseStatus ignores its result once an address is already held.
        acceesGpsData();
    }


    private void buildTabBarUI() {

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        tv.setText("Add Your Drop");
    }

    private void buildUI() {

        tvCategory = (TextView)findViewById(R.id.tvCategory);

        etLocation = (EditText)findViewById(R.id.etLocation);
        // A null key listener blocks typing into the field, so the address can only come from GPS
        // or from the picker opened by a tap.
        etLocation.setKeyListener(null);
        etLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickLocation();
            }
        });

        etNote = (EditText)findViewById(R.id.etNote);

        ivPost = (ImageView)findViewById(R.id.ivPost);
        ivPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePickImage();
            }
        });

        Button btnPost = (Button)findViewById(R.id.btnPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPostDrop();
            }
        });

    }

    private void cameraInit() {

        checkDiskPermission();

        permissionGranted = new PermissionGranted(this);
        permissionGranted.checkCameraPermission();
        permissionGranted.checkReadExternalPermission();
        permissionGranted.checkWriteExternalPermission();
        permissionGranted.checkLocationPermission();

        magicalCamera = new MagicalCamera(this,RESIZE_PHOTO_PIXELS_PERCENTAGE,permissionGranted);
    }


    /**
     * Asks for all three permissions only when none of them is granted; if even one is already
     * granted, nothing is requested here. The result arrives with code 0, which
     * onRequestPermissionsResult ignores.
     */
    private void checkDiskPermission() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    },
                    0);
        }
    }


    private void populateData() {

        // Requires a category to be selected in AppData before this activity starts, because
        // getName is called on it directly.
        currCategory = AppData.getInstance().selectedCategoryItem;

        tvCategory.setText(currCategory.getName());
    }


    private void acceesGpsData() {

        // The activity is passed both as the context and as the IWSCallHandler, so the fix is
        // delivered to responseStatus.
        gpsTracker = new GpsTracker(this,this);

        if (gpsTracker.canGetLocation()) {

            // The progress shown here is dismissed in responseStatus. When location is
            // unavailable, only the settings alert appears and no progress is shown.
            showProgressUI("Searching GPS location...");

        } else {
            gpsTracker.showSettingsAlert();
        }

    }

    /**
     * Dismisses the progress before the early return, so the spinner closes even when the result
     * is discarded. The field update is posted with runOnUiThread, so it runs on the main thread
     * whichever thread delivers the callback.
     */
    @Override
    public void responseStatus(int status, Object data) {

        dismissProgressUI();

        // A location already found or picked stays; a later lookup doesn't replace it.
        if (gpsLocationAddress != null) {
            return;
        }
        gpsLocationAddress = (GpsLocationAddress)data;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLocUI();
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 200: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                }
            }
            break;

            // Code 120 is forwarded to MagicalCamera; codes 200 and 0 have no effect.
            case 120: {
                if (magicalCamera != null) {
                    magicalCamera.permissionGrant(requestCode, permissions, grantResults);
                }
            }
            break;

            default:
                break;
        }

    }


    private void pickLocation() {

        Intent intent = new Intent(this, PlacePicker.class);
        intent.putExtra("place_picker_api_key", "YOUR_PLACES_API_KEY"); // Set Google Places API Key
        // The result comes back to onActivityResult under 2806.
        startActivityForResult(intent, 2806);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled place picker changes nothing; only unclaimed codes go to MagicalCamera.
        if (requestCode == 2806) {
            if (resultCode == RESULT_OK) {
                PlaceDetail place = PlacePicker.fromIntent(data);
                locationPickerCallback(place);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                handleCropImageResult(data);
            }
        } else {
            handleOnActivityResult(requestCode, resultCode, data);
        }
    }


    private void locationPickerCallback(PlaceDetail place) {

        // This progress stays open through both lookups, place id to coordinates and coordinates
        // to address, and is closed in the address callback.
        showProgressUI("Loading...");

        PlacePicker.fetchDetails("YOUR_PLACES_API_KEY", place.placeId, new PlacePicker.OnDetailFetched() {
            @Override
            public void completed(PlaceDetail placeInfoDetail) {
                fetchAddressDetails(placeInfoDetail.latitude,placeInfoDetail.longitude);
            }
        });
    }


    /**
     * Unlike responseStatus, this overwrites any address already held, so a picked place replaces
     * the GPS one. A null result leaves both the held address and the field unchanged, though the
     * progress is still dismissed.
     */
    private void fetchAddressDetails(double latitude, double longitude) {

        LocationAddress locationAddress = new LocationAddress();
        locationAddress.getAddressFromLocation(latitude, longitude,
                getApplicationContext(), new IWSCallHandler() {
                    @Override
                    public void responseStatus(int status, Object data) {

                        dismissProgressUI();

                        if (data != null) {
                            gpsLocationAddress = (GpsLocationAddress)data;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLocUI();
                                }
                            });
                        }
                    }
                });

    }


    private void updateLocUI() {

        etLocation.setText(gpsLocationAddress.getAddress());
    }


    /**
     * The post is refused until an address exists, because getRequestBodyBy reads the address and
     * coordinates from gpsLocationAddress.
     */
    private void doPostDrop() {

        if (gpsLocationAddress == null) {

            showErrMessage("Error","Please selection location first");

        } else {

            showProgressUI("Adding....");

            RequestBody formBody = getRequestBodyBy();
            ServerComHandler.getInstance().wsCallBy(formBody, new IWSCallHandler() {
                @Override
                public void responseStatus(int status, final Object data) {

                    dismissProgressUI();

                    // Only status 200 hands the body on for parsing; any other status shows the
                    // same generic error.
                    if (status == 200) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleWSResponse((String) data);
                            }
                        });

                    } else {
                        showErrMessage("Error", "Server not found.");
                    }
                }

            });

        }
    }


    /**
     * Each value is sent as its own form field. With no subcategory selected, sub_category_id is
     * "0" and sub_category_name is empty. An exception while adding parts is printed, and the body
     * is then built from the parts added before it.
     */
    public RequestBody getRequestBodyBy() {

        String user_id  = User.getUserId(this);
        String category_id = currCategory.category_id;
        String category_name = currCategory.category_name;
        String sub_category_id = "0";
        String sub_category_name = "";

        if (currCategory.selectedSubCategoryItem != null) {
            sub_category_id = currCategory.selectedSubCategoryItem.sub_category_id;
            sub_category_name = currCategory.selectedSubCategoryItem.sub_category_name;
        }

        String address = gpsLocationAddress.getAddress();
        String latitude = gpsLocationAddress.getLatitude();
        String longitude = gpsLocationAddress.getLongitude();
        String message = etNote.getText().toString();

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        try {
            formBuilder.addFormDataPart("action", "add_post");
            formBuilder.addFormDataPart("user_id", user_id);
            formBuilder.addFormDataPart("category_id", category_id);
            formBuilder.addFormDataPart("category_name", category_name);
            formBuilder.addFormDataPart("sub_category_id", sub_category_id);
            formBuilder.addFormDataPart("sub_category_name", sub_category_name);
            formBuilder.addFormDataPart("address", address);
            formBuilder.addFormDataPart("latitude", latitude);
            formBuilder.addFormDataPart("longitude", longitude);
            formBuilder.addFormDataPart("message", message);


            if (currBitmap != null) {

                // The image is encoded as JPEG bytes by AppUtility and sent as a file part with a
                // fixed filename.
                formBuilder.addFormDataPart("post_image", "post_image.jpeg",
                        RequestBody.create(AppConstants.MEDIA_TYPE_JPEG, AppUtility.getByteArrFromBitmap(currBitmap)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = formBuilder.build();
        return requestBody;
    }


    /**
     * A null response does nothing further, since the progress is already closed. A response that
     * ResponseStatus cannot parse shows "Invalid request".
     */
    private void handleWSResponse(String responseString) {

        if (responseString != null) {

            try {

                ResponseStatus responseStatus = new ResponseStatus(responseString);
                if (responseStatus.isSuccess()) {
                    showHomePage();
                }
                else {
                    showErrMessage("Error",responseStatus.getErrMessage());
                }
            } catch (Exception ex) {
                showErrMessage("Error","Invalid request");
                ex.printStackTrace();
            }

        }
    }

    private void showHomePage() {

        Intent intnt = new Intent(this,AppMainActivity.class);
        // CLEAR_TOP brings an existing AppMainActivity forward and closes the activities above it
        // in the same task, including this one.
        intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intnt);
    }

    private void takePickImage() {

        // Button index 0 takes a new photo and index 1 picks an existing one; onOtherButtonClick
        // maps these indices.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take New Photo", "Choosen Existing Photo")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }


    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        // Any index other than 0 opens the gallery picker.
        if (index == 0) {
            magicalCamera.takePhoto();
        } else {
            magicalCamera.selectedPicture("Choose a Photo");
        }
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {


    }


    /**
     * The bitmap is passed to CropActivity as JPEG bytes at quality 75, with circle mode off. The
     * cropped result returns under REQUEST_CROP_IMAGE.
     */
    private void cropImage(Bitmap bitmap) {

        System.out.println("cropImage " + bitmap.getWidth() + ", " + bitmap.getHeight());

        Intent intent = new Intent(this,CropActivity.class);
        intent.putExtra("image", AppUtility.getByteArrFromBitmap(bitmap,75));
        intent.putExtra("CROP_MODE_CIRCLE",false);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }


    private void handleCropImageResult(Intent data) {

        try {

            // The crop result is a Uri that is decoded at a sampled size. A missing Uri or a
            // decode exception leaves the previous photo in place.
            final Uri outputUri = data.getData();
            if (outputUri != null) {

                currBitmap = AppUtility.decodeSampledBitmapFromUri(this, outputUri);
                setBitmapOnIV(currBitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setBitmapOnIV(Bitmap bitmap) {

        ivPost.setImageBitmap(bitmap);
        currBitmap = bitmap;
    }


    /**
     * Receives every activity result not claimed by onActivityResult. When MagicalCamera then
     * holds a photo, that photo goes on to cropping.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {

        magicalCamera.resultPhoto(requestCode, resultCode, data);
        if (magicalCamera.getPhoto() != null) {

            cropImage(magicalCamera.getPhoto());
        }
    }
}
