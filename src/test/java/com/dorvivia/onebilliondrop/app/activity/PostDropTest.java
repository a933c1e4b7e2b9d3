/*
 * Covers the post-drop path: CategoryActivity loads category_list and, on a pick, stores the
 * category and optional sub-category in AppData.getInstance().selectedCategoryItem and starts
 * PostDropActivity. That screen fills its location from GPS or from the place picker and posts a
 * multipart add_post form. EchoGeocoder replaces every Geocoder, so an address is just
 * "latitude,longitude", which lets the tests tell a GPS fix at -1.5,36.5 from a picked place at
 * -1.28,36.81 by the location text. Server replies are queued in the order the screens will ask
 * for them.
 */
package com.dorvivia.onebilliondrop.app.activity;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.TestSupport;
import com.dorvivia.onebilliondrop.app.model.CategoryItem;
import com.dorvivia.onebilliondrop.app.model.SubCategoryItem;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.github.nortera.placepicker.PlacePicker;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

/** Choosing a category, locating the drop (GPS or place picker) and posting it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostDropTest.EchoGeocoder.class)
public class PostDropTest {

    /** Every Geocoder answers one address whose line is the position asked about. */
    @Implements(Geocoder.class)
    public static class EchoGeocoder {
        /**
         * Returns one US-locale address for any position, e.g. -1.5,36.5 gives the line
         * "-1.5,36.5"; the max count is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + "," + longitude);
            return List.of(address);
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void categoryPickOpensPostDropWithOrWithoutSubCategory() throws Exception {
        // Two categories: the first with two sub-categories, the second with none.
        server.enqueue(new MockResponse().setBody("{\"message_code\":1,\"category\":["
                + "{\"category_id\":\"6\",\"category_name\":\"Clean Water and Sanitation\",\"subcat\":["
                + "{\"sub_category_id\":\"15\",\"sub_category_name\":\"Clean Water\"},"
                + "{\"sub_category_id\":\"16\",\"sub_category_name\":\"Sanitation\"}]},"
                + "{\"category_id\":\"13\",\"category_name\":\"Climate Action\",\"subcat\":[]}]}"));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("action=category_list", server.takeRequest().getBody().readUtf8());
        assertEquals("Clean Water and Sanitation", title(list, 0));
        assertEquals("Climate Action", title(list, 1));

        // A category with sub-categories swaps the list to them, so row 1 becomes Sanitation; back
        // returns to the categories.
        TestSupport.tapRow(list, 0);
        assertEquals("Sanitation", title(list, 1));
        View back = activity.findViewById(R.id.btnBackInHeader);
        back.performClick();
        assertEquals("Climate Action", title(list, 1));

        TestSupport.tapRow(list, 0);
        // Picking sub-category row 1 selects Sanitation (16) under category 6 and opens the post
        // screen.
        TestSupport.tapRow(list, 1);
        CategoryItem picked = AppData.getInstance().selectedCategoryItem;
        assertEquals("6", picked.category_id);
        assertEquals("16", picked.selectedSubCategoryItem.sub_category_id);
        assertStarted(activity, PostDropActivity.class);

        // The list still shows sub-categories after the pick, so back is needed before tapping
        // Climate Action.
        back.performClick();
        TestSupport.tapRow(list, 1);
        picked = AppData.getInstance().selectedCategoryItem;
        assertEquals("13", picked.category_id);
        // A category without sub-categories is picked directly, leaving selectedSubCategoryItem
        // null.
        assertNull(picked.selectedSubCategoryItem);
        assertStarted(activity, PostDropActivity.class);
    }

    @Test
    public void postSendsTheDropAtTheGpsAddressAndOpensHome() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"message_code\":1}"));
        PostDropActivity activity = openPostDrop(true);
        assertEquals("Clean Water and Sanitation", TestSupport.text(activity.getWindow().getDecorView(), R.id.tvCategory));
        EditText location = activity.findViewById(R.id.etLocation);
        // The GPS fix arrives asynchronously and is turned into text by EchoGeocoder.
        TestSupport.waitFor(() -> location.getText().toString().equals("-1.5,36.5"));

        ((EditText) activity.findViewById(R.id.etNote)).setText("New well");
        activity.findViewById(R.id.btnPost).performClick();
        // The post is sent off the main thread; the screen starting another activity marks the end
        // of the send.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertStarted(activity, AppMainActivity.class);
        String body = server.takeRequest().getBody().readUtf8();
        String[] expected = {"action", "add_post", "user_id", "4", "category_id", "6",
                "category_name", "Clean Water and Sanitation", "sub_category_id", "15",
                "sub_category_name", "Clean Water", "address", "-1.5,36.5", "latitude", "-1.5",
                "longitude", "36.5", "message", "New well"};
        for (int i = 0; i < expected.length; i += 2) {
            // Finds the part's header line, skips any further header lines up to the blank line,
            // and takes the value line; e.g. name="latitude", then a blank line, then -1.5 gives
            // -1.5. The first match wins, so each key must appear only once in the body.
            Matcher part = Pattern.compile("name=\"" + expected[i] + "\"\r\n(?:.+\r\n)*\r\n(.*)\r\n").matcher(body);
            assertTrue(expected[i], part.find());
            assertEquals(expected[i], expected[i + 1], part.group(1));
        }
    }

    @Test
    public void withLocationOffPostAsksForALocationAndSendsNothing() {
        PostDropActivity activity = openPostDrop(false);
        // With location off, opening the screen asks whether to go to the settings.
        assertEquals("Location is not enabled. Do you want to go to the settings menu?",
                TestSupport.latestDialogMessage());
        activity.findViewById(R.id.btnPost).performClick();
        // Posting with no location shows this message and sends nothing.
        TestSupport.waitForDialog("Please selection location first");
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void placePickedFromSuggestionsFillsTheLocationAndOutlastsTheGps() throws Exception {
        // Points the picker's Places requests at the mock server; the autocomplete reply is queued
        // first, then the details reply.
        PlacePicker.PLACES_API_URL = server.url("/maps/api/place").toString();
        server.enqueue(new MockResponse().setBody("{\"status\":\"OK\",\"predictions\":[{\"place_id\":\"nairobi\","
                + "\"description\":\"Nairobi, Kenya\",\"structured_formatting\":"
                + "{\"main_text\":\"Nairobi\",\"secondary_text\":\"Kenya\"}}]}"));
        server.enqueue(new MockResponse().setBody(
                "{\"status\":\"OK\",\"result\":{\"geometry\":{\"location\":{\"lat\":-1.28,\"lng\":36.81}}}}"));
        PostDropActivity activity = openPostDrop(true);
        EditText location = activity.findViewById(R.id.etLocation);
        TestSupport.waitFor(() -> location.getText().toString().equals("-1.5,36.5"));
        // Tapping the location field starts PlacePicker for result with request code 2806 and
        // passes an API key.
        location.performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2806, started.requestCode);
        assertEquals(PlacePicker.class.getName(), started.intent.getComponent().getClassName());
        String key = started.intent.getStringExtra("place_picker_api_key");
        assertTrue(key != null && !key.isEmpty());

        PlacePicker picker = Robolectric.buildActivity(PlacePicker.class, started.intent).setup().get();
        ((EditText) picker.findViewById(R.id.etPlace)).setText("Nairobi");
        ListView suggestions = picker.findViewById(R.id.listView);
        // Typing runs an autocomplete request, and its one prediction becomes the one suggestion.
        TestSupport.waitFor(() -> suggestions.getCount() == 1);
        assertEquals("Nairobi, Kenya", suggestions.getItemAtPosition(0));
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/maps/api/place/autocomplete/json", url.encodedPath());
        assertEquals("Nairobi", url.queryParameter("input"));
        // The key the screen passed is the key sent to Places.
        assertEquals(key, url.queryParameter("key"));

        // Picking a suggestion finishes the picker with that suggestion's place_id.
        suggestions.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("nairobi", PlacePicker.fromIntent(result).placeId);

        // Back on the screen, the place id triggers a details request, whose lat and lng go
        // through EchoGeocoder to give -1.28,36.81.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> location.getText().toString().equals("-1.28,36.81"));
        url = server.takeRequest().getRequestUrl();
        assertEquals("/maps/api/place/details/json", url.encodedPath());
        assertEquals("nairobi", url.queryParameter("placeid"));

        // Back on the screen a fresh GPS lookup runs; the picked place stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        TestSupport.settle();
        assertEquals("-1.28,36.81", location.getText().toString());
    }

    /** PostDropActivity for a signed-in user and a chosen sub-category, with GPS on at -1.5,36.5 or all location off. */
    private static PostDropActivity openPostDrop(boolean gps) {
        // Saves user 4, the id the add_post form must carry.
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.user_id = "4";
        user.saveData(app);
        CategoryItem category = new CategoryItem();
        category.category_id = "6";
        category.category_name = "Clean Water and Sanitation";
        category.selectedSubCategoryItem = new SubCategoryItem();
        category.selectedSubCategoryItem.sub_category_id = "15";
        category.selectedSubCategoryItem.sub_category_name = "Clean Water";
        AppData.getInstance().selectedCategoryItem = category;

        // Fine location is granted so the screen can read the last known position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // With gps false, location as a whole and GPS are off; the network provider is off in both
        // cases, so GPS is the only source.
        locations.setLocationEnabled(gps);
        locations.setProviderEnabled(GPS_PROVIDER, gps);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        Location here = new Location(GPS_PROVIDER);
        here.setLatitude(-1.5);
        here.setLongitude(36.5);
        locations.setLastKnownLocation(GPS_PROVIDER, here);
        PostDropActivity activity = Robolectric.buildActivity(PostDropActivity.class).setup().get();
        // The permission requests count as started activities; only what follows matters here.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Text of the row's tvTitle.
     */
    private static String title(RecyclerView list, int position) {
        return TestSupport.text(TestSupport.row(list, position), R.id.tvTitle);
    }

    /**
     * Takes the next started activity off the list, so successive calls check successive starts.
     */
    private static void assertStarted(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
