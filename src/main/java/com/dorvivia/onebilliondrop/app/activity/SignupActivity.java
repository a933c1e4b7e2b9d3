/*
 * Collects a new account's name, email, password, address, country, organisation and an optional
 * profile photo, checks them, and posts them as a multipart "Registration" form through
 * ServerComHandler. onCreate wires the views first and then builds the camera helper, which taps
 * on the profile image rely on. A photo travels from the action sheet to MagicalCamera, through
 * onActivityResult to CropActivity, and comes back as a decoded bitmap kept in currBitmap, which
 * the form builder attaches when present. A successful reply is parsed into a User, saved, and
 * replaced on screen by AppMainActivity, while failures show an error dialog and leave the form as
 * it is.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SignupActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    /**
     * Passed unchanged to the MagicalCamera constructor in cameraInit.
     */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 20;
    private EditText inputName, inputEmail, inputPassword,inputConfPassword, inputAddress, inputCountry, inputOrg;
    private TextInputLayout inputLayoutName,inputLayoutUsername, inputLayoutEmail, inputLayoutPassword,inputLayoutConfPassword, inputLayoutMobile;
    private MagicalCamera magicalCamera;
    private PermissionGranted permissionGranted;
    /**
     * Request code for CropActivity, which onActivityResult uses to tell crop results apart from
     * the capture and gallery results that go to MagicalCamera.
     */
    private static final int REQUEST_CROP_IMAGE = 10011;
    private CircleImageView ivProfile;
    /**
     * Bitmap of the cropped profile photo; it stays null until a crop succeeds, and while it is
     * null the registration form carries no avatar part.
     */
    private Bitmap currBitmap;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        buildTabBarUI();
        buildUI();
        cameraInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The toolbar is still installed as the support action bar with an empty title, but it is
     * hidden here, so this screen shows no header.
     */
    private void buildTabBarUI() {
        toolbar.setVisibility(View.GONE);
    }

    private void defReg() {
        inputName.setText("Test User");
        inputEmail.setText("test.user@mail.example");
        inputPassword.setText("testpassword");
        inputConfPassword.setText("testpassword");
        inputAddress.setText("Sample City");
        inputCountry.setText("India");
        inputOrg.setText("Edu");
    }

    private void buildUI(){
        inputName = (EditText) findViewById(R.id.input_name);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputConfPassword = (EditText) findViewById(R.id.input_cpassword);
        inputAddress = (EditText) findViewById(R.id.input_adress);
        inputCountry = (EditText) findViewById(R.id.input_country);
        inputOrg = (EditText) findViewById(R.id.input_org);

        TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoginPage();
            }
        });

        Button btnSignUp = (Button) findViewById(R.id.btnSubmit);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRegEvent();
            }
        });

        ivProfile = (CircleImageView) findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePickImage();
            }
        });
    }

    /**
     * Runs the activity's own permission request first, then the library's camera, storage and
     * location checks, and only then builds magicalCamera around the same PermissionGranted
     * object.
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
     * Asks for storage and both location permissions in one request with code 0, and only when
     * none of the three has been granted yet.
     */
    private void checkDiskPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},0);
        }
    }

    /**
     * Finishing before LoginActivity starts removes this screen from the back stack, so Back on
     * the login page does not return to the form.
     */
    private void openLoginPage(){
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private static boolean isValidEmail(String email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Checks the fields from top to bottom and stops at the first problem, showing one error
     * dialog and focusing that field; it returns true only when every check passes. Emptiness is
     * judged on trimmed text, so a name made only of spaces fails, but the password match compares
     * untrimmed text, so "abc " and "abc" are reported as not matching.
     */
    private boolean isValidInput(){
        boolean isValid = false;

        if (inputName.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter your full name");
            requestFocus(inputName);
        } else if (inputEmail.getText().toString().trim().isEmpty() ||
                !isValidEmail(inputEmail.getText().toString().trim())) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error","Enter valid email address");
            requestFocus(inputEmail);
        } else if (inputPassword.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter the password");
            requestFocus(inputPassword);
        } else if (inputConfPassword.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter the confirm password");
            requestFocus(inputConfPassword);
        } else if (!inputPassword.getText().toString().equals(inputConfPassword.getText().toString())) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Your Password Not Matched");
            requestFocus(inputPassword);
        } else if(inputAddress.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter valid address");
            requestFocus(inputAddress);
        } else if(inputCountry.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter valid country");
            requestFocus(inputCountry);
        } else if(inputOrg.getText().toString().trim().isEmpty()) {
            AppUtility.showMessageDialog(SignupActivity.this, "Error", "Enter valid organization name");
            requestFocus(inputOrg);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Registration is sent only when isValidInput returns true; an invalid form keeps the dialog
     * and focus that validation set.
     */
    private void handleRegEvent(){
        if(isValidInput()){
            doRegister();
        }
    }

    /**
     * The progress indicator is dismissed as soon as the callback runs, whatever the code. Only a
     * 200 reply is parsed, on the UI thread, and every other code shows the same "Server not
     * found." message.
     */
    private void doRegister(){
        showProgressUI("Register....");
        RequestBody body = getRequestBodyBy();
        ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
            @Override
            public void responseStatus(int code, final Object resObj) {
                dismissProgressUI();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleRegisterResponse((String) resObj);
                        }
                    });
                } else {
                    showErrMessage("Error", "Server not found.");
                }
            }
        });
    }

    /**
     * Uses the raw field text, not the trimmed text, so leading or trailing spaces that validation
     * allowed are sent to the server. Any exception while parts are added is printed, and the body
     * is still built from the parts added so far.
     */
    public RequestBody getRequestBodyBy(){
        String sName = inputName.getText().toString();
        String sEmail = inputEmail.getText().toString();
        String sPassword = inputPassword.getText().toString();
        String sAddress = inputAddress.getText().toString();
        String sCountry = inputCountry.getText().toString();
        String sOrg = inputOrg.getText().toString();

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);

        try {
            formBuilder.addFormDataPart("action", "Registration");
            formBuilder.addFormDataPart("name", sName);
            formBuilder.addFormDataPart("email_id", sEmail);
            formBuilder.addFormDataPart("password", sPassword);
            formBuilder.addFormDataPart("address", sAddress);
            formBuilder.addFormDataPart("country", sCountry);
            formBuilder.addFormDataPart("organisation", sOrg);

            // The avatar is attached as a JPEG file part named user_avatar, and only after a crop
            // has set currBitmap.
            if (currBitmap != null) {
                formBuilder.addFormDataPart("user_avatar", "user_avatar.jpeg", RequestBody.create(AppConstants.MEDIA_TYPE_JPEG, AppUtility.getByteArrFromBitmap(currBitmap)));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return formBuilder.build();
    }

    /**
     * A null reply is ignored and shows no message. On success, the user fields are read from
     * responseStatus.jsonObject and saved locally before the home screen opens. Any parse or save
     * exception shows the fixed text "Invalid username or password." instead of the server's
     * message.
     */
    private void handleRegisterResponse(final String responseString) {
        if (responseString != null) {
            try {
                ResponseStatus responseStatus = new ResponseStatus(responseString);
                if(responseStatus.isSuccess()){
                    User newUser = new User();
                    newUser.regUserData(responseStatus.jsonObject);
                    newUser.saveData(this);
                    showHomePage();
                } else {
                    showErrMessage("Error", responseStatus.getErrMessage());
                }
            } catch (Exception ex) {
                showErrMessage("Error", "Invalid username or password.");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Like openLoginPage, this finishes first so that Back cannot return to the signup form.
     */
    private void showHomePage(){
        finish();
        Intent intent = new Intent(this, AppMainActivity.class);
        intent.putExtra("REQUEST_TYPE", 1);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 120:
                if(magicalCamera!=null){
                    magicalCamera.permissionGrant(requestCode, permissions, grantResults);
                }
                break;
            case 200:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                handleCropImageResult(data);
            }
        } else {
            handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a sheet with two choices, where other-button index 0 is the camera and index 1 is the
     * gallery, matching onOtherButtonClick.
     */
    private void takePickImage(){
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take New Photo", "Choosen Existing Photo")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if(index==0){
            magicalCamera.takePhoto();
        } else {
            magicalCamera.selectedPicture("Choose a Photo");
        }
    }

    /**
     * The photo goes to CropActivity as a byte array in the intent extra "image", made by
     * AppUtility.getByteArrFromBitmap with the argument 70; the result comes back through
     * onActivityResult under REQUEST_CROP_IMAGE.
     */
    private void cropImage(Bitmap bitmap){
        System.out.println("cropImage " + bitmap.getWidth() + ", " + bitmap.getHeight());

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image", AppUtility.getByteArrFromBitmap(bitmap, 70));
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Reads the cropped image from the returned intent's data Uri and decodes it through
     * AppUtility.decodeSampledBitmapFromUri; a missing Uri or any exception leaves the current
     * photo unchanged.
     */
    private void handleCropImageResult(Intent data) {
        try {
            Uri outputUri = data.getData();
            if (outputUri != null) {
                currBitmap = AppUtility.decodeSampledBitmapFromUri(this, outputUri);
                setBitmapOnIV(currBitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the bitmap and keeps it as currBitmap, the value that getRequestBodyBy uploads.
     */
    private void setBitmapOnIV(Bitmap bitmap) {
        ivProfile.setImageBitmap(bitmap);
        currBitmap = bitmap;
    }

    /**
     * Lets MagicalCamera process the capture or gallery result first, then sends any photo it now
     * holds to the crop step; when it holds none, nothing further happens.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        magicalCamera.resultPhoto(requestCode, resultCode, data);

        if (magicalCamera.getPhoto() != null) {
            cropImage(magicalCamera.getPhoto());
        }
    }
}
