/*
 * Lets the user edit the profile stored by User. The fields are filled from the stored user,
 * validated on save, and posted through ServerComHandler as a multipart update_profile form. When
 * the reply reports success, it is parsed into the stored user, saved, and the screen closes.
 * Tapping the avatar opens an action sheet that takes or picks a photo through MagicalCamera. That
 * photo goes to CropActivity, and the cropped result becomes currBitmap, which is attached to the
 * form only when set. Email is displayed but cannot be edited and is not sent.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppConstants;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.frosquivel.magicalcamera.Functionallities.PermissionGranted;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditProfileActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    private Toolbar toolbar;
    private EditText inputName;
    private EditText inputEmail;
    private EditText inputAddress;
    private EditText inputCountry;
    private EditText inputOrg;
    private CircleImageView ivProfile;
    /**
     * The cropped avatar chosen on this screen. It stays null until a crop succeeds, and
     * getRequestBodyBy adds the user_avatar part only when it is set.
     */
    private Bitmap currBitmap;
    private DisplayImageOptions options;

    private MagicalCamera magicalCamera;

    /**
     * Passed to the MagicalCamera constructor in cameraInit.
     */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 20;
    private PermissionGranted permissionGranted ;
    /**
     * Request code that lets onActivityResult tell a CropActivity result apart from a camera or
     * gallery result.
     */
    private static final int REQUEST_CROP_IMAGE = 10011;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        options = AppUtility.getDisplayImageOptionsBy();


        buildTabBarUI();

        buildUI();
        cameraInit();

        populateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildTabBarUI() {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Edit Profile");

        ImageButton btnBackInHeader = (ImageButton) findViewById(R.id.btnBackInHeader);
        btnBackInHeader.setVisibility(View.VISIBLE);
        btnBackInHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void buildUI() {
        inputName = (EditText) findViewById(R.id.input_name);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputAddress = (EditText) findViewById(R.id.input_adress);
        inputCountry = (EditText) findViewById(R.id.input_country);
        inputOrg = (EditText) findViewById(R.id.input_org);

        // Email comes from the stored user and cannot be typed into. isValidInput still checks it,
        // but getRequestBodyBy never adds it to the form.
        inputEmail.setEnabled(false);// disable for edit
        inputEmail.setKeyListener(null);


        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSave();
            }
        });

        ivProfile = (CircleImageView)findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePickImage();
            }
        });
    }

    /**
     * Fills the form from User.getUser. If no user is stored, the fields stay empty, so a save
     * stops at the name check. The avatar loads only when user_avatar is non-null.
     */
    private void populateData() {
        User usr = User.getUser(this);

        if(usr != null) {
            inputName.setText(usr.getName());
            inputEmail.setText(usr.email_id);
            inputAddress.setText(usr.address);
            inputCountry.setText(usr.country);
            inputOrg.setText(usr.organisation);

            if(usr.user_avatar != null) {
                ImageLoader.getInstance().displayImage(usr.user_avatar, ivProfile, options);
            }
        }
    }

    /**
     * Runs the system permission check first, then the library's own checks. permissionGranted
     * must exist before MagicalCamera is built, because it is passed into the constructor.
     */
    private void cameraInit(){
        checkDiskPermission();
        permissionGranted = new PermissionGranted(this);
        permissionGranted.checkCameraPermission();
        permissionGranted.checkReadExternalPermission();
        permissionGranted.checkWriteExternalPermission();
        permissionGranted.checkLocationPermission();
        magicalCamera = new MagicalCamera(this, RESIZE_PHOTO_PIXELS_PERCENTAGE, permissionGranted);
    }


    /**
     * Requests storage and both location permissions with request code 0, but only when none of
     * the three is granted. If any one is already granted, no request is made.
     * onRequestPermissionsResult has no case for 0, so the answer is not acted on.
     */
    private void checkDiskPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }
    }

    /**
     * Validate Email address
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks name, email, address, country and organisation in that order and stops at the first
     * failure, showing an error dialog and focusing that field. For example, a valid name and
     * email with a blank address shows "Enter valid address" and returns false. Text made only of
     * whitespace counts as blank after the trim.
     */
    private boolean isValidInput() {
        boolean isValid = false;

        if (inputName.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(this,"Error", "Enter your full name");
            requestFocus(inputName);
        }
        else {
            String emailAddress = inputEmail.getText().toString().trim();
            if (emailAddress.isEmpty() || !isValidEmail(emailAddress)) {
                AppUtility.showMessageDialog(this,"Error", "Enter valid email address");
                requestFocus(inputEmail);
            }
            else {
                if (inputAddress.getText().toString().trim().isEmpty()) {
                    AppUtility.showMessageDialog(this, "Error", "Enter valid address");
                    requestFocus(inputAddress);
                } else {
                    if (inputCountry.getText().toString().trim().isEmpty()) {
                        AppUtility.showMessageDialog(this, "Error", "Enter valid country");
                        requestFocus(inputCountry);
                    } else {
                        if (inputOrg.getText().toString().trim().isEmpty()) {
                            AppUtility.showMessageDialog(this, "Error", "Enter valid organization");
                            requestFocus(inputOrg);
                        } else {
                            isValid = true;
                        }
                    }
                }
            }
        }
        return isValid;
    }


    private void handleSave() {
        if(isValidInput()){
            saveData();
        }
    }

    private void saveData() {

        // The progress UI is dismissed in the callback before the result is checked, so it closes
        // on both success and failure.
        showProgressUI("Saving....");
        RequestBody body = getRequestBodyBy();

        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(final int responseCode, final Object data) {
                dismissProgressUI();
                // Only 200 is treated as success. The reply is handled on the UI thread because
                // handleSaveResponse shows dialogs and may finish the activity. Any other code
                // shows a generic server error, whatever the body holds.
                if(responseCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSaveResponse((String)data);
                        }
                    });
                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    /**
     * Builds a multipart form with action update_profile, the stored user_id, and the edited name,
     * address, country and organisation. The values are sent as typed, without the trim used
     * during validation.
     */
    public RequestBody getRequestBodyBy() {
        User usr = User.getUser(this);

        String usrname = inputName.getText().toString();
        String password = usr.password;

        String address = inputAddress.getText().toString();
        String country = inputCountry.getText().toString();
        String org = inputOrg.getText().toString();

        RequestBody requestBody = null;

        MultipartBody.Builder formBuilder =
                new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        try {
            formBuilder.addFormDataPart("action", "update_profile");
            formBuilder.addFormDataPart("user_id", usr.user_id);
            formBuilder.addFormDataPart("name", usrname);
            formBuilder.addFormDataPart("address", address);
            formBuilder.addFormDataPart("country", country);
            formBuilder.addFormDataPart("organisation", org);
            // The avatar part carries the bytes of currBitmap under the file name
            // user_avatar.jpeg, with the JPEG media type from AppConstants.
            if(currBitmap != null)
                formBuilder.addFormDataPart("user_avatar", "user_avatar.jpeg", RequestBody.create(AppConstants.MEDIA_TYPE_JPEG, AppUtility.getByteArrFromBitmap(currBitmap)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        requestBody = formBuilder.build();

        return requestBody;
    }

    /**
     * A null response is ignored and the screen stays open. On success, the same response text is
     * parsed into the stored user and saved before the page closes. An unsuccessful status shows
     * the server's error message, and any exception shows a generic one.
     */
    private void handleSaveResponse(String responseString){
        if(responseString != null){
            try{
                ResponseStatus responseStatus = new ResponseStatus(responseString);
                if(responseStatus.isSuccess()){
                    // save user info
                    User currUsr = User.getUser(this);
                    currUsr.parseUserData(responseString);
                    currUsr.saveData(this);

                    closePage();
                } else {
                    showErrMessage("Error", responseStatus.getErrMessage());
                }
            } catch (Exception ex) {
                showErrMessage("Error", "Unable to save data.");
                ex.printStackTrace();
            }
        }
    }

    private void closePage() {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 120 is forwarded to MagicalCamera. Code 200 takes no action, and code 0
        // from checkDiskPermission matches no case.
        switch (requestCode) {
            case 200: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            case 120:
                if (magicalCamera != null) {
                    magicalCamera.permissionGrant(requestCode, permissions, grantResults);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop result is used only when it is RESULT_OK. Every other request code is passed to
        // MagicalCamera.
        if(requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                handleCropImageResult(data);
            }
        } else {
            handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * In onOtherButtonClick, index 0 ("Take New Photo") opens the camera and any other index picks
     * from the gallery.
     */
    private void takePickImage() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take New Photo", "Choosen Existing Photo")
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            //Take photo
            magicalCamera.takePhoto();

        } else {
            //Select photo
            magicalCamera.selectedPicture("Choose a Photo");
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    /**
     * Sends the photo as a byte array under the "image" extra, produced by
     * AppUtility.getByteArrFromBitmap with 70 as its second argument, and waits for a result under
     * REQUEST_CROP_IMAGE.
     */
    private void cropImage(Bitmap bitmap) {
        System.out.println("cropImage " + bitmap.getWidth() + ", " + bitmap.getHeight());
        Intent intent = new Intent(EditProfileActivity.this, CropActivity.class);
        intent.putExtra("image", AppUtility.getByteArrFromBitmap(bitmap, 70));
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * CropActivity replies with a Uri, which is decoded through AppUtility's sampling helper, then
     * shown and kept as currBitmap. A null Intent or a decoding error throws inside the try, is
     * printed, and leaves the previous avatar in place.
     */
    private void handleCropImageResult(Intent data) {
        try {
            Uri resultUri = data.getData();
            if (resultUri != null) {
                currBitmap = AppUtility.decodeSampledBitmapFromUri(this, resultUri);
                setBitmapOnIV(currBitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the bitmap and records it as the avatar to upload on the next save.
     */
    private void setBitmapOnIV(Bitmap bp) {
        ivProfile.setImageBitmap(bp);
        currBitmap = bp;
    }

    /**
     * MagicalCamera parses the camera or gallery result. When it yields a photo, the photo goes to
     * cropping rather than straight to the avatar, so currBitmap only ever holds a cropped image.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        magicalCamera.resultPhoto(requestCode,resultCode,data);
        if (magicalCamera.getPhoto()!=null) {
            cropImage(magicalCamera.getPhoto());
        }
    }
}
