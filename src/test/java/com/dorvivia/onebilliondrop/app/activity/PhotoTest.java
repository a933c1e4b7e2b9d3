/*
 * Drives the photo flow of SignupActivity and PostDropActivity: tapping the photo view opens an
 * action sheet, and the camera choice starts ACTION_IMAGE_CAPTURE. The returned bitmap goes as
 * JPEG bytes in the image extra to CropActivity, whose Done writes a file whose URI comes back to
 * the screen. The helpers follow that order: open clears the permission starts, choose taps and
 * picks from the sheet, shoot answers the camera and returns the crop intent, and cropDone runs
 * the crop. NATIVE graphics mode makes Bitmap compress and decode produce real pictures, so widths
 * and heights can be checked.
 */
package com.dorvivia.onebilliondrop.app.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.utility.AppData;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** A photo from the camera or the gallery, through CropActivity, onto the form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Test
    public void cameraPhotoIsCroppedSquareAndSentAsTheAvatar() throws Exception {
        SignupActivity activity = open(SignupActivity.class);
        // Opening sign-up requests a permission with request code 120.
        assertEquals(120, shadowOf(activity).getLastRequestedPermission().requestCode);

        IntentForResult camera = choose(activity, R.id.ivProfile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera leads to no crop screen.
        shadowOf(activity).receiveResult(camera.intent, RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Intent crop = shoot(activity, choose(activity, R.id.ivProfile, 0));
        // Sign-up crops the 40x20 picture to 20x20, a square, before using it as the avatar.
        shadowOf(activity).receiveResult(crop, RESULT_OK, cropDone(crop, 20, 20));
        Buffer body = new Buffer();
        // The multipart body built from the cropped picture carries it as a user_avatar file part.
        activity.getRequestBodyBy().writeTo(body);
        assertTrue(body.readUtf8().contains("name=\"user_avatar\"; filename=\"user_avatar.jpeg\""));
    }

    @Test
    public void existingPhotoOpensTheGalleryChooser() {
        SignupActivity activity = open(SignupActivity.class);
        IntentForResult gallery = choose(activity, R.id.ivProfile, 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void dropPhotoIsCroppedWhole() throws Exception {
        // PostDropActivity reads the selected category from AppData when it opens, so one is set
        // first.
        AppData.getInstance().selectedCategoryItem = new CategoryItem();
        PostDropActivity activity = open(PostDropActivity.class);
        Intent crop = shoot(activity, choose(activity, R.id.ivPost, 0));
        // The drop screen asks for a crop without the circle mode, so the whole 40x20 picture
        // comes back.
        assertFalse(crop.getBooleanExtra("CROP_MODE_CIRCLE", true));
        shadowOf(activity).receiveResult(crop, RESULT_OK, cropDone(crop, 40, 20));
        ImageView photo = activity.findViewById(R.id.ivPost);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelledCropReturnsNothing() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds the image extra directly as a 40x20 JPEG, the same kind of picture shoot's crop
        // intent carries.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent intent = new Intent().putExtra("image", jpeg.toByteArray());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.btnCancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    /** Opens the screen and takes its permission requests off the started list. */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Each pass removes one started-for-result intent; the body is empty because the loop runs
        // until none are left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        return activity;
    }

    /** Taps the photo view and picks a choice of the action sheet; returns what the screen starts. */
    private static IntentForResult choose(Activity activity, int photoView, int choice) {
        activity.findViewById(photoView).performClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 0 is the camera and 1 the gallery.
        assertArrayEquals(new CharSequence[] {"Take New Photo", "Choosen Existing Photo"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the camera with a 200x100 photo; returns the crop the screen starts for it (at 20%: 40x20). */
    private static Intent shoot(Activity activity, IntentForResult camera) {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The camera answers with the bitmap in the data extra.
        shadowOf(activity).receiveResult(camera.intent, RESULT_OK, new Intent().putExtra("data", photo));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop is started for result with request code 10011.
        assertEquals(10011, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        byte[] image = crop.intent.getByteArrayExtra("image");
        assertEquals(40, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        return crop.intent;
    }

    /** Runs CropActivity on the intent and taps Done; checks the size of the picture it returns. */
    private static Intent cropDone(Intent intent, int width, int height) throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.btnDone).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The result URI is a file path on disk; its bytes are decoded to check the picture's
        // size.
        byte[] file = Files.readAllBytes(Paths.get(result.getData().getPath()));
        Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
        return result;
    }
}
