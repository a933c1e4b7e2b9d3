/*
 * Drives the login, signup, forgot-password and edit-profile screens against a fresh MockWebServer
 * per test. Replies are queued in order with reply(), fields are filled with type(), and buttons
 * are pressed with click(). The tests then check the latest dialog's "title: message", the fields
 * of the next request through sent(), the next started activity, and the stored User. Validation
 * errors are asserted right after the click because they appear synchronously. Outcomes that
 * depend on a server reply are awaited with waitDialog, started or waitFor, since those arrive
 * from background work.
 */
package com.dorvivia.onebilliondrop.app.activity;

import static com.dorvivia.onebilliondrop.app.TestSupport.latestDialogMessage;
import static com.dorvivia.onebilliondrop.app.TestSupport.text;
import static com.dorvivia.onebilliondrop.app.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.TestSupport;
import com.dorvivia.onebilliondrop.app.model.User;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, sign-up, password reset and profile editing against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Written with single quotes, which reply turns into double quotes. The same profile serves as
     * the login and signup reply, and as the user edited in editProfileSavesEditedFields.
     */
    static final String ANN = "{'message_code':1,'message':'Login successful','user_id':'1','name':'Ann',"
            + "'email_id':'ann@example.org','address':'Main St 1','country':'Kenya','organisation':'Org','user_avatar':''}";
    MockWebServer server;

    @Before
    public void start() throws Exception {
        // startServer also points AppConstants.SERVER_URL at this server, so each test's requests
        // reach its own queue.
        server = TestSupport.startServer();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    void reply(String json) {
        // Every single quote becomes a double quote: {'a':1} becomes {"a":1}. A reply therefore
        // cannot contain a literal apostrophe.
        server.enqueue(new MockResponse().setBody(json.replace('\'', '"')));
    }

    /** The named fields of the next request, form-encoded or multipart, joined by "|". */
    String sent(String... keys) throws Exception {
        // Takes the next request in arrival order, so successive sent calls must follow the order
        // in which requests were made.
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        return Arrays.stream(keys).map(k -> {
            // Matches a multipart part: a line ending in name="k", any further header lines, a
            // blank line, then the value line. For example, name="action"\r\n\r\nLogin gives
            // Login.
            Matcher m = Pattern.compile("name=\"" + k + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
            if (m.find()) return m.group(1);
            for (String kv : URLDecoder.decode(body, UTF_8).split("&")) {
                if (kv.startsWith(k + "=")) return kv.substring(k.length() + 1);
            }
            // A key found in neither form joins as "null", for example "Login|null".
            return null;
        }).collect(Collectors.joining("|"));
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return d == null ? null : shadowOf(d).getTitle() + ": " + latestDialogMessage();
    }

    static void waitDialog(String s) {
        waitFor(() -> s.equals(dialog()));
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work already posted to the main thread. Replies from the server arrive
        // later, so tests wait for them separately.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        // peek leaves the intent queued; getNext then takes it. Several started intents are
        // therefore read in the order they were started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String startedName(Activity a) {
        return started(a).getComponent().getClassName();
    }

    LoginActivity login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.input_email, email);
        type(a, R.id.input_password, password);
        click(a, R.id.btnLogin);
        return a;
    }

    @Test
    public void loginChecksFieldsThenSignsIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View email = a.findViewById(R.id.input_email), pass = a.findViewById(R.id.input_password);
        // Focus goes to the password field first, so the next assertion proves that the
        // empty-email check moved focus to the email field.
        pass.requestFocus();
        click(a, R.id.btnLogin);
        // Read right after the click with no waiting: this check sends no request and shows its
        // dialog at once.
        assertEquals("Error: Enter your email address", dialog());
        assertTrue(email.isFocused());
        type(a, R.id.input_email, "ann@example.org");
        click(a, R.id.btnLogin);
        assertEquals("Error: Enter the password", dialog());
        assertTrue(pass.isFocused());

        reply(ANN);
        type(a, R.id.input_password, "pw");
        click(a, R.id.btnLogin);
        // The first request is this one: the refused tries sent nothing.
        assertEquals("Login|ann@example.org|pw", sent("action", "email_id", "password"));
        assertEquals(AppMainActivity.class.getName(), startedName(a));
        assertTrue(a.isFinishing());
        User u = User.getUser(a);
        // The stored password comes from the form; the reply has no password field.
        assertEquals("1|Ann|Kenya|pw", u.user_id + "|" + u.name + "|" + u.country + "|" + u.password);
    }

    @Test
    public void refusedLoginShowsServerMessageAndSavesNobody() {
        reply("{'message_code':0,'message':'Invalid email or password.'}");
        LoginActivity a = login("ann@example.org", "bad");
        waitDialog("Error: Invalid email or password.");
        assertNull(User.getUser(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreachableServerShowsServerNotFound() throws Exception {
        // Shutting down before the request makes the connection fail, which the screen reports as
        // its own message.
        server.shutdown();
        login("ann@example.org", "pw");
        waitDialog("Error: Server not found.");
    }

    @Test
    public void linksMoveBetweenAccountScreens() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tvForgotPass);
        assertEquals(ForgotPassActivity.class.getName(), startedName(a));
        // Both links start from the same login activity; started() takes its intents in order,
        // forgot-password first.
        click(a, R.id.tvSignup);
        assertEquals(SignupActivity.class.getName(), startedName(a));
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(s, R.id.tvLogin);
        assertEquals(LoginActivity.class.getName(), startedName(s));
        // The signup screen's link to login also finishes the signup screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void signupChecksFormThenRegisters() throws Exception {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(a, R.id.btnSubmit);
        assertEquals("Error: Enter your full name", dialog());
        type(a, R.id.input_name, "Ann");
        // "ann@" has no domain and is refused as an invalid address.
        type(a, R.id.input_email, "ann@");
        click(a, R.id.btnSubmit);
        assertEquals("Error: Enter valid email address", dialog());
        type(a, R.id.input_email, "ann@example.org");
        // "secret " with a trailing space against "secret" counts as a mismatch, so the two fields
        // are compared untrimmed.
        type(a, R.id.input_password, "secret ");
        type(a, R.id.input_cpassword, "secret");
        click(a, R.id.btnSubmit);
        assertEquals("Error: Your Password Not Matched", dialog());

        reply(ANN);
        type(a, R.id.input_password, "secret");
        type(a, R.id.input_adress, "Main St 1");
        type(a, R.id.input_country, "Kenya");
        type(a, R.id.input_org, "Org");
        click(a, R.id.btnSubmit);
        // Shows the exact field order and action name the signup request sends.
        assertEquals("Registration|Ann|ann@example.org|secret|Main St 1|Kenya|Org",
                sent("action", "name", "email_id", "password", "address", "country", "organisation"));
        Intent next = started(a);
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
        // Signup passes REQUEST_TYPE 1 to the main screen; 0 here would mean the extra was
        // missing.
        assertEquals(1, next.getIntExtra("REQUEST_TYPE", 0));
        assertTrue(a.isFinishing());
        assertEquals("1", User.getUser(a).user_id);
    }

    @Test
    public void forgotPasswordAnswersEachCase() throws Exception {
        ForgotPassActivity a = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        click(a, R.id.btnSend);
        assertEquals("Error: Please enter email address.", dialog());

        // Two replies are queued up front: the first answers the first send and the second the
        // next one.
        reply("{'message_code':1,'message':'Mail sent'}");
        reply("{'message_code':0,'message':'Email address not found.'}");
        type(a, R.id.input_email, "ann@example.org");
        click(a, R.id.btnSend);
        // The success dialog shows the screen's own text, not the server's "Mail sent".
        waitDialog("Perfect: Please check your email.");
        assertEquals("forgot_password|ann@example.org", sent("action", "email_id"));
        type(a, R.id.input_email, "nobody@example.org");
        click(a, R.id.btnSend);
        waitDialog("Error: Email address not found.");
    }

    @Test
    public void editProfileSavesEditedFields() throws Exception {
        User me = new User();
        // parseUserData needs double-quoted JSON, hence the same quote swap that reply does.
        me.parseUserData(ANN.replace('\'', '"'));
        me.password = "pw";
        // Saved before the activity is built so that onCreate can prefill the form from it.
        me.saveData(org.robolectric.RuntimeEnvironment.getApplication());
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals("Ann|ann@example.org|Main St 1|Kenya|Org", String.join("|", text(root, R.id.input_name),
                text(root, R.id.input_email), text(root, R.id.input_adress), text(root, R.id.input_country),
                text(root, R.id.input_org)));
        // The email field is shown but disabled, so the address cannot be edited here.
        assertFalse(a.findViewById(R.id.input_email).isEnabled());

        // The reply echoes the two edits the test then types.
        reply(ANN.replace("'Ann'", "'Ann Lee'").replace("Kenya", "Chad"));
        type(a, R.id.input_name, "Ann Lee");
        type(a, R.id.input_country, "Chad");
        click(a, R.id.tvSave);
        // The update request carries no email or password.
        assertEquals("update_profile|1|Ann Lee|Main St 1|Chad|Org",
                sent("action", "user_id", "name", "address", "country", "organisation"));
        // The screen finishes only after the reply comes back, so the test waits instead of
        // asserting at once.
        waitFor(a::isFinishing);
        User u = User.getUser(a);
        // The password "pw" survives the update even though neither the request nor the reply
        // carries one.
        assertEquals("Ann Lee|Chad|pw", u.name + "|" + u.country + "|" + u.password);
    }
}
