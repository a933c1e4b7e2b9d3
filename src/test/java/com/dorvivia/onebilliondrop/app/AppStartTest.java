package com.dorvivia.onebilliondrop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorvivia.onebilliondrop.app.activity.AppMainActivity;
import com.dorvivia.onebilliondrop.app.activity.LoginActivity;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppConstants;
import com.github.nortera.placepicker.PlacePicker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start README gives: launches the launcher, AppMainActivity, against the web service named by
 * -Dserver (default: the stand-in server on this machine), and saves a picture of the screen it
 * shows to target/screenshots/start.png. With nobody signed in that screen is the login screen;
 * with -Demail and -Dpassword the user signs in on it first and the main screen shows the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsAndShowsItsFirstScreen() throws Exception {
        String server = System.getProperty("server", "http://localhost:8080");
        AppConstants.SERVER_URL = server + "/ws";
        PlacePicker.PLACES_API_URL = server + "/maps/api/place";

        String email = System.getProperty("email");
        if (email != null) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.input_email)).setText(email);
            ((EditText) login.findViewById(R.id.input_password)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btnLogin).performClick();
            TestSupport.waitFor(() -> User.isLoggedIn(login));
        }

        Activity shown = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        if (email == null) {
            Intent next = shadowOf(shown).getNextStartedActivity();
            assertTrue(shown.isFinishing());
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            shown = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        for (int i = 0; i < 100; i++) {
            // lets the feed arrive from the server
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View view = shown.getWindow().getDecorView();
        TestSupport.saveScreenshot(view, "start");
    }
}
