/*
 * Opens the main screen for a signed-in user 7 against a MockWebServer that answers only
 * Followed_Post_List (three drops by Ann, Bob and Cid) and slow .png avatars. It then checks the
 * feed, the map view with its search and category filter, the drawer rows, and the profile popup
 * shown after a sign-up. start must run first in every test that uses server, and it waits until
 * all three drops are in the feed. Drops picked from the feed or the map land in
 * AppData.getInstance().selectedDropItem, which the detail screens read when the tests build them
 * from the started intents.
 */
package com.dorvivia.onebilliondrop.app.activity;

import static com.dorvivia.onebilliondrop.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.SettingsInfo;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppData;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: the feed, the map of drops, the drawer and the profile popup after a sign-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * Stays null in tests that never call start, which is why stop checks it.
     */
    private MockWebServer server;

    @After
    public void stop() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * Format arguments run uid, cat, sub, addr, lat, lng, name, so name fills the last %s in the
     * JSON; every drop gets post_id 1.
     */
    private static String post(String uid, String name, String cat, String sub, String addr, String lat, String lng) {
        return String.format("{\"user_id\":\"%s\",\"post_id\":\"1\",\"category_id\":\"1\",\"category_name\":\"%s\","
                + "\"sub_category_id\":\"\",\"sub_category_name\":\"%s\",\"address\":\"%s\",\"latitude\":\"%s\","
                + "\"longitude\":\"%s\",\"message\":\"m\",\"post_image\":\"\",\"post_created\":\"2017-02-10 11:22:49\","
                + "\"name\":\"%s\",\"user_avatar\":\"\",\"email_id\":\"e\"}", uid, cat, sub, addr, lat, lng, name);
    }

    /** Signs user 7 in and opens the main screen; waits until the feed shows the three drops. */
    private ActivityController<AppMainActivity> start(Intent intent) throws Exception {
        User me = new User();
        me.user_id = "7";
        me.name = "Me";
        me.saveData(RuntimeEnvironment.getApplication());
        server = startServer();
        String annAvatar = "\"user_avatar\":\"" + server.url("/ann.png") + "\"";
        // Bob's drop has an empty sub_category_name, so where a sub-category is shown his falls
        // back to the category, Zero Hunger, while Ann and Cid show Clothes and Housing.
        String feed = "{\"message_code\":1,\"data\":[" + post("21", "Ann", "No Poverty", "Clothes", "5 Main St, Paris", "48.5", "2.5")
                .replace("\"user_avatar\":\"\"", annAvatar) + "," + post("22", "Bob", "Zero Hunger", "", "1 High St, London", "51.5", "-0.5")
                + "," + post("23", "Cid", "No Poverty", "Housing", "Lyon", "45.5", "4.5") + "]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().endsWith(".png")) return slowPicture();
                // Reads a clone of the body so the original stays unread for server.takeRequest()
                // later; any other action gets 404.
                return r.getBody().clone().readUtf8().contains("action=Followed_Post_List")
                        ? new MockResponse().setBody(feed) : new MockResponse().setResponseCode(404);
            }
        });
        ActivityController<AppMainActivity> c = Robolectric.buildActivity(AppMainActivity.class, intent).setup();
        RecyclerView rv = c.get().findViewById(R.id.rvList);
        // The feed loads off the main thread; a count of 3 means every drop has arrived.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        return c;
    }

    /** The map stand-in's marker rows: each a TextView tagged with its Marker. */
    private static List<View> rows(Fragment map) {
        // The map fragment's root holds one ViewGroup of rows; only children tagged with a Marker
        // count, kept in child order.
        ViewGroup g = (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getTag() instanceof Marker) list.add(g.getChildAt(i));
        }
        return list;
    }

    private static List<String> titles(Fragment map) {
        return rows(map).stream().map(r -> ((Marker) r.getTag()).getTitle()).toList();
    }

    private static void menu(AppMainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Calls onMenuItemSelected directly with the toolbar's item, the path a tapped option
        // takes.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(id));
    }

    @Test
    public void nobodySignedInOpensLogin() {
        // With no saved user the screen finishes at once and opens LoginActivity.
        User.logout(RuntimeEnvironment.getApplication());
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedShowsFollowedDropsAndCardsOpenMapAndProfile() throws Exception {
        AppMainActivity main = start(new Intent()).get();
        // The first recorded request is the feed request, carrying the saved id 7.
        assertEquals("action=Followed_Post_List&user_id=7", server.takeRequest().getBody().readUtf8());
        // Without a REQUEST_TYPE extra no profile popup is shown.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("profile"));
        RecyclerView rv = main.findViewById(R.id.rvList);
        View ann = rv.getLayoutManager().findViewByPosition(0);
        View bob = rv.getLayoutManager().findViewByPosition(1);
        assertEquals("Ann", text(ann, R.id.tvName));
        assertEquals("5 Main St, Paris", text(ann, R.id.tvAddress));
        assertEquals("Clothes", text(ann, R.id.tvCategory));
        assertEquals("Bob", text(bob, R.id.tvName));
        assertEquals("Zero Hunger", text(bob, R.id.tvCategory));

        // Bob's avatar opens his profile as another user's, with REQUEST_TYPE 1 and id 22.
        bob.findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("REQUEST_TYPE", -1));
        assertEquals("22", profile.getStringExtra("user_id"));

        // View map stores Ann's drop as the selected one before starting ViewDropActivity, which
        // then shows only that drop.
        ann.findViewById(R.id.tvViewMap).performClick();
        assertEquals("21", AppData.getInstance().selectedDropItem.user_id);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewDropActivity.class.getName(), view.getComponent().getClassName());
        ViewDropActivity drop = Robolectric.buildActivity(ViewDropActivity.class, view).setup().get();
        SupportMapFragment map = (SupportMapFragment) drop.getSupportFragmentManager().findFragmentById(R.id.map);
        assertEquals(List.of("Clothes"), titles(map));
        assertEquals(new LatLng(48.5, 2.5), ((Marker) rows(map).get(0).getTag()).getPosition());
        // The one-element array carries the camera out of the lambda; reading it on the next line
        // relies on getMapAsync calling back before it returns.
        CameraPosition[] camera = new CameraPosition[1];
        map.getMapAsync(m -> camera[0] = m.getCameraPosition());
        assertEquals(new LatLng(48.5, 2.5), camera[0].target);
        assertEquals(10f, camera[0].zoom, 0f);
    }

    @Test
    public void feedRowRecycledWhileItsAvatarLoadsKeepsThePlaceholder() throws Exception {
        AppMainActivity main = start(new Intent()).get();
        RecyclerView rv = main.findViewById(R.id.rvList);
        RecyclerView.ViewHolder ann = rv.findViewHolderForAdapterPosition(0);
        // Ann's holder is rebound to Bob while Ann's slow avatar is still loading; the late
        // picture must not land on Bob's row.
        rv.getAdapter().bindViewHolder(ann, 1); // Bob, who has no avatar
        assertEquals(R.drawable.profile_menu, settledImage(ann.itemView, R.id.ivProfile));
    }

    @Test
    public void mapShowsDropsSearchFilterAndOpensDetails() throws Exception {
        AppMainActivity main = start(new Intent()).get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Fragment map = home.getChildFragmentManager().findFragmentById(R.id.map);
        // Switching to the map shows layoutMap and hides the feed list; marker titles follow feed
        // order.
        menu(main, R.id.mapView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rvList).getVisibility());
        assertEquals(List.of("Clothes", "Zero Hunger", "Housing"), titles(map));

        menu(main, R.id.action_search);
        SearchView search = main.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "paris" finds only Ann's "5 Main St, Paris", so the search matches addresses regardless
        // of case.
        search.setQuery("paris", true);
        assertEquals(List.of("Clothes"), titles(map));

        // Opening the filter hides the search box.
        menu(main, R.id.action_filter);
        ListView filter = main.findViewById(R.id.listViewCategory);
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals(View.GONE, search.getVisibility());
        filter.performItemClick(null, 2, 2); // Zero Hunger
        assertEquals(List.of("Zero Hunger"), titles(map));
        // Choosing All after the search gives all three again, so after a filter pick the earlier
        // search no longer narrows the map.
        filter.performItemClick(null, 0, 0); // All
        assertEquals(List.of("Clothes", "Zero Hunger", "Housing"), titles(map));

        // Tapping a marker row selects that drop and opens DropDtlsActivity for it; Housing is
        // Cid's, id 23.
        rows(map).get(2).performClick(); // Housing
        assertEquals("23", AppData.getInstance().selectedDropItem.user_id);
        Intent dtls = shadowOf(main).getNextStartedActivity();
        assertEquals(DropDtlsActivity.class.getName(), dtls.getComponent().getClassName());
        DropDtlsActivity details = Robolectric.buildActivity(DropDtlsActivity.class, dtls).setup().get();
        assertEquals("Cid", text(details.getWindow().getDecorView(), R.id.tvName));
        details.findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("REQUEST_TYPE", -1));
        assertEquals("23", profile.getStringExtra("user_id"));
        details.findViewById(R.id.tvViewMap).performClick();
        assertEquals(ViewDropActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        AppMainActivity main = start(new Intent()).get();
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        // Seven rows: 0 is the feed, 1 the map, 2 to 5 the screens listed below, 6 sign-out.
        assertEquals(7, drawer.getAdapter().getItemCount());
        tapRow(drawer, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        tapRow(drawer, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rvList).getVisibility());
        Class<?>[] screens = {CategoryActivity.class, FindFriendActivity.class, ViewProfileActivity.class, EditProfileActivity.class};
        for (int row = 2; row <= 5; row++) {
            tapRow(drawer, row);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row - 2].getName(), next.getComponent().getClassName());
            // Row 4 opens the user's own profile, REQUEST_TYPE 0.
            if (row == 4) assertEquals(0, next.getIntExtra("REQUEST_TYPE", -1));
        }
        // The last row clears the saved user, finishes the screen and opens login.
        tapRow(drawer, 6);
        assertNull(User.getUser(main));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterSignUpProfilePopupShowsOnceAndKeepsWeightGoalAndUnit() throws Exception {
        ActivityController<AppMainActivity> c = start(new Intent().putExtra("REQUEST_TYPE", 1));
        // The condition holds at once, so the call is only there for what waitFor does around it,
        // letting the popup fragment be attached before the count.
        waitFor(() -> true);
        // REQUEST_TYPE 1 is the after-sign-up case: exactly one fragment tagged profile must be
        // present.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> "profile".equals(f.getTag())).count());
        Dialog popup = ((ProfileDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("profile")).getDialog();

        popup.findViewById(R.id.layoutWeightGoal).performClick();
        pick(80);
        assertEquals("80", text(popup.getWindow().getDecorView(), R.id.tvWeightGoal));
        // The weight goal is saved as well as shown.
        assertEquals(80, SettingsInfo.getMyWeightGoal(c.get()));

        popup.findViewById(R.id.layoutUnit).performClick();
        // Unit value 1 reads lb.
        pick(1);
        assertEquals("lb", text(popup.getWindow().getDecorView(), R.id.tvUnit));
    }

    /**
     * Sets the newest dialog's MaterialNumberPicker to value and confirms with the positive
     * button, then waits once more so the choice reaches the popup.
     */
    private static void pick(int value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((MaterialNumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
