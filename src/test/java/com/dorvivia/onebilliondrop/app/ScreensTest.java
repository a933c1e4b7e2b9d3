/*
 * Opens every screen once in Robolectric and saves a screenshot of it. Before the loop, the test
 * queues 20 identical success replies on a MockWebServer, saves a signed-in user, and puts a
 * selected category and drop into the AppData singleton. This gives screens that read that state
 * something to show. Each of the 13 screens is built with the same intent carrying an "image"
 * extra. The test checks that the content view exists and that the decor view was laid out with a
 * non-zero width, then writes a PNG named after the class.
 */
package com.dorvivia.onebilliondrop.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorvivia.onebilliondrop.app.activity.*;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.model.DropItem;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.github.nortera.placepicker.PlacePicker;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Every screen opens with its views; a picture of each goes to target/screenshots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        MockWebServer server = TestSupport.startServer();
        // Each request gets the same minimal body, {"message_code":1}, whatever its action. The 20
        // replies are consumed one by one in arrival order.
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"message_code\":1}"));
        }
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.user_id = "1";
        user.name = "Ann";
        user.email_id = "ann@example.org";
        // A saved user lets screens that need someone signed in open as Ann instead of sending the
        // user to login.
        user.saveData(context);
        // AppData is a singleton, so these selections stay in place for every screen opened later
        // in the loop.
        AppData.getInstance().selectedCategoryItem = new CategoryItem("Clean Water and Sanitation", 0);
        DropItem drop = new DropItem();
        drop.category_name = "Clean Water and Sanitation";
        drop.latitude = "-1.28";
        drop.longitude = "36.81";
        drop.address = "Nairobi, Kenya";
        AppData.getInstance().selectedDropItem = drop;
        // A 40x20 bitmap that AppUtility turns into bytes for the "image" extra; screens that
        // never read that extra ignore it.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

        Class<?>[] screens = {AppMainActivity.class, LoginActivity.class, SignupActivity.class,
                ForgotPassActivity.class, CategoryActivity.class, PostDropActivity.class, CropActivity.class,
                EditProfileActivity.class, ViewProfileActivity.class, FindFriendActivity.class,
                DropDtlsActivity.class, ViewDropActivity.class, PlacePicker.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(context, screen).putExtra("image", AppUtility.getByteArrFromBitmap(photo));
            // setup() takes the activity through create, start, resume and visible, so its views
            // are attached before the checks.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The condition is already true, so this idles the main looper once and returns:
            // queued main-thread work runs without any waiting.
            TestSupport.waitFor(() -> true);
            View view = activity.getWindow().getDecorView();
            assertNotNull(view.findViewById(android.R.id.content));
            // A width above 0 shows the window was laid out. The screen's name is the failure
            // message, so a failure points to the screen.
            assertTrue(screen.getSimpleName(), view.getWidth() > 0);
            TestSupport.saveScreenshot(view, screen.getSimpleName());
        }
        // Reached only when every screen passes.
        server.shutdown();
    }
}
