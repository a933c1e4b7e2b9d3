/*
 * Checks the model layer's parsing rules: how ResponseStatus decides success and reads category,
 * drop, feed and friend lists, and how CategoryItem, DropItem, Friend, User and PlaceInfo derive
 * display values, fallbacks, search matches, map pins and markers. The JSON fixtures use single
 * quotes, which the org.json tokenizer accepts. Several tests feed a list with one bad item to
 * show that parsing stops rather than skips, and User is saved and loaded through the context to
 * check the signed-in state.
 */
package com.dorvivia.onebilliondrop.app.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.dorvivia.onebilliondrop.app.R;
import com.github.nortera.placepicker.PlaceInfo;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Constructor;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Left without its closing brace so each use can append extra keys, or only a brace; its
     * sub-category fields are empty so the category fallbacks apply.
     */
    private static final String DROP = "{'user_id':'9','post_id':'5','category_id':'3','category_name':'Zero Hunger',"
            + "'sub_category_id':'','sub_category_name':'','address':'Oslo','latitude':'59.9','longitude':'10.7',"
            + "'message':'Hi','post_created':'2017-02-10 11:22:49','post_image':''";
    /**
     * Holds exactly eight keys; the friend test removes each one in turn.
     */
    private static final String FRIEND = "{'user_id':'4','name':'Ann Lee','email_id':'a@b','address':'Oslo',"
            + "'organisation':'','country':'NO','user_avatar':'','is_followed':1}";

    @Test
    public void onlyMessageCodeOneIsSuccess() throws Exception {
        // message_code 1 is the only success value; getErrMessage and the parsed jsonObject both
        // expose the message text.
        ResponseStatus ok = new ResponseStatus("{'message_code':1,'message':'Done'}");
        assertTrue(ok.isSuccess());
        assertEquals("Done", ok.getErrMessage());
        assertEquals("Done", ok.jsonObject.getString("message"));
        // The two-argument constructor also fills the public message field.
        ResponseStatus two = new ResponseStatus("{'message_code':1,'message':'Done'}", 0);
        assertTrue(two.isSuccess());
        assertEquals("Done", two.message);
        // A code of 2 or no code at all both count as failure.
        assertFalse(new ResponseStatus("{'message_code':2}").isSuccess());
        assertFalse(new ResponseStatus("{'message':'x'}").isSuccess());
        // A body that is not JSON fails, and its error text, like that of an empty message, falls
        // back to "Server error.".
        ResponseStatus bad = new ResponseStatus("<html>");
        assertFalse(bad.isSuccess());
        assertEquals("Server error.", bad.getErrMessage());
        assertEquals("Server error.", new ResponseStatus("{'message':''}").getErrMessage());
    }

    @Test
    public void categoryListsReadItemsAndStopAtABadOne() throws Exception {
        ResponseStatus s = new ResponseStatus();
        // Here the first array element carries the status and every later element is a category,
        // giving two items.
        List<CategoryItem> x = s.parseCategoryListX("[{'message_code':1},"
                + "{'category_id':'1','category_name':'A'},{'category_id':'2','category_name':'B'}]");
        assertTrue(s.isSuccess());
        assertEquals(2, x.size());
        assertEquals("B", x.get(1).category_name);
        String a = "{'category_id':'1','category_name':'A','subcat':[{'sub_category_id':'4','sub_category_name':'S'}]}";
        // The third category lacks category_id; parsing stops there, so the valid fourth category
        // is dropped too and only two remain.
        List<CategoryItem> list = s.parseCategoryList("{'category':[" + a
                + ",{'category_id':'2','category_name':'B'},{'category_name':'C'},{'category_id':'4','category_name':'D'}]}");
        assertEquals(2, list.size());
        assertEquals("S", list.get(0).arrSubCat.get(0).sub_category_name);
        // hasSubCate is true only when a subcat array was read; a category built by its
        // constructor has none.
        assertTrue(list.get(0).hasSubCate());
        assertFalse(list.get(1).hasSubCate());
        assertFalse(new CategoryItem("A", 1).hasSubCate());
        // Parsing into an existing item appends its sub-categories instead of replacing them, so
        // the one entry becomes two.
        list.get(0).parseCategoryItem(new JSONObject(a));
        assertEquals(2, list.get(0).arrSubCat.size());
    }

    @Test
    public void dropAndFeedListsReadTheirItems() throws Exception {
        ResponseStatus s = new ResponseStatus();
        // The drop-list parser takes status and items from data but not the name key, so
        // getUserName shows "--"; the feed parser does read the name.
        List<DropItem> drops = s.parseDropList("{'message_code':1,'data':[" + DROP + ",'name':'Ann'}]}");
        assertTrue(s.isSuccess());
        assertEquals("Oslo", drops.get(0).address);
        assertEquals("--", drops.get(0).getUserName());
        // The second copy lacks name and user_avatar and does not end up in the feed.
        List<DropItem> feed = s.parseFeedList("{'data':[" + DROP + ",'name':'Ann','user_avatar':'a.png'}," + DROP + "}]}");
        assertEquals(1, feed.size());
        DropItem d = feed.get(0);
        assertEquals("Ann", d.getUserName());
        d.email_id = "old";
        // A feed item carries no email_id, so reparsing keeps the value already set.
        d.parseItemFeed(new JSONObject(DROP + ",'name':'Bo','user_avatar':''}"));
        assertEquals("old", d.email_id);
    }

    @Test
    public void friendsNeedAllEightKeys() throws Exception {
        // The middle friend lacks is_followed; the third is a full copy yet is not returned, so
        // parsing stops at the first bad entry.
        List<Friend> friends = new ResponseStatus().parseFriendList(
                "{'all_users':[" + FRIEND + "," + FRIEND.replace(",'is_followed':1", "") + "," + FRIEND + "]}");
        assertEquals(1, friends.size());
        Friend ann = friends.get(0);
        assertTrue(ann.isFollowed());
        // The name search ignores case.
        assertTrue(ann.isSearchBy("lee"));
        assertFalse(ann.isSearchBy("bo"));
        ann.is_followed = 0;
        assertFalse(ann.isFollowed());
        JSONArray keys = new JSONObject(FRIEND).names();
        assertEquals(8, keys.length());
        // Removing any one of the eight keys makes parseItem throw, so all of them are required.
        for (int i = 0; i < 8; i++) {
            JSONObject json = new JSONObject(FRIEND);
            json.remove(keys.getString(i));
            assertThrows(JSONException.class, () -> new Friend().parseItem(json));
        }
        // The name-only constructor leaves address and country as empty strings rather than null.
        assertEquals("", new Friend("Bo").getAddress() + new Friend("Bo").getCountry());
    }

    @Test
    public void dropItemFallsBackAndMatchesSearches() {
        DropItem d = new DropItem();
        d.category_name = "Zero Hunger";
        d.name = "";
        d.sub_category_name = "";
        // An empty name shows "--", and an empty sub-category makes both name getters fall back to
        // the category name.
        assertEquals("--|Zero Hunger|Zero Hunger", d.getUserName() + "|" + d.getName() + "|" + d.getSubCategoryName());
        d.sub_category_name = "Food";
        assertEquals("Food|Food", d.getName() + "|" + d.getSubCategoryName());
        d.post_created = "2017-02-10 11:22:49";
        // The stored text is parsed as year-month-day hour:minute:second in the default zone;
        // GregorianCalendar months count from 0, so 1 is February.
        assertEquals(new GregorianCalendar(2017, 1, 10, 11, 22, 49).getTime(), d.getEventDate());
        d.post_created = "yesterday";
        // Text that cannot be parsed yields the current time, checked within five seconds.
        assertTrue(Math.abs(d.getEventDate().getTime() - System.currentTimeMillis()) < 5000);
        d.address = "Main St, OSLO";
        // Location and category searches are case-insensitive substring matches on the address and
        // the category name.
        assertTrue(d.isSearchLocation("oslo") && d.isSearchCategory("HUNGER"));
        assertFalse(d.isSearchLocation("bergen") || d.isSearchCategory("water"));
        // With null fields both searches return false, even for an empty query, instead of
        // throwing.
        assertFalse(new DropItem().isSearchLocation("") || new DropItem().isSearchCategory(""));
        d.latitude = "59.9";
        d.longitude = "10.7";
        // Coordinates are parsed from strings; one unparsable part makes getLatLng return null.
        assertEquals(10.7, d.getLatLng().longitude, 0);
        d.longitude = "east";
        assertNull(d.getLatLng());
    }

    @Test
    public void mapPinComesFromSubCategoryThenCategoryThenDefault() throws Exception {
        DropItem d = new DropItem();
        d.category_name = "Clean Water";
        assertEquals(R.drawable.clean_water_map_icon, d.getMapPinImg(ctx));
        d.category_name = "Good Health and Well Being";
        assertEquals(R.drawable.good_health_map_icon, d.getMapPinImg(ctx));
        d.sub_category_name = "Medical Clinic";
        // A sub-category with no matching drawable keeps this category's pin.
        assertEquals(R.drawable.good_health_map_icon, d.getMapPinImg(ctx));
        d.category_name = "Clean Water";
        // With a sub-category set, this category name no longer finds its own pin and the default
        // pin is returned, so that path matches category names differently.
        assertEquals(R.drawable.no_poverty_map_icon, d.getMapPinImg(ctx));
        Resources r = ctx.getResources();
        // Stub resources that know only map_medical_clinic: a non-zero identifier for it shows the
        // sub-category name is turned into that resource name and wins over the category.
        Resources subPin = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("map_medical_clinic") ? 42 : 0;
            }
        };
        // Wrapping the context swaps in the stub resources while leaving everything else as it is.
        assertEquals(42, d.getMapPinImg(new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                return subPin;
            }
        }));
        d.sub_category_name = "";
        d.category_name = null;
        // A null category with an empty sub-category throws, so a category name is required here.
        assertThrows(NullPointerException.class, () -> d.getMapPinImg(ctx));
    }

    @Test
    public void markerSitsOnTheDropOrIsNull() {
        DropItem d = new DropItem();
        d.category_name = "Climate Action";
        d.latitude = "1.5";
        d.longitude = "2.5";
        MarkerOptions m = d.getMarkerItem(ctx);
        // The marker is placed at the parsed coordinates, titled with the category and given an
        // empty snippet, which is the trailing space in the expected text.
        assertEquals("LatLng(1.5, 2.5) Climate Action ", m.getPosition() + " " + m.getTitle() + " " + m.getSnippet());
        assertEquals(R.drawable.climate_action_map_icon, m.getIcon().getResourceId());
        d.latitude = null;
        // A null coordinate gives no marker instead of an exception.
        assertNull(d.getMarkerItem(ctx));
    }

    @Test
    public void placeInfoDescribesItself() throws Exception {
        PlaceInfo p = new PlaceInfo("id1", "Oslo", "Norway");
        // The description joins the two texts with ", ", and toString shows the id followed by the
        // name in angle brackets.
        assertEquals("Oslo, Norway", p.getDescription());
        assertEquals("id1: <Oslo>", p.toString());
        assertFalse(p.isLink);
        // The one-string constructor is not public, so it is reached by reflection; it builds a
        // link entry whose second text is empty.
        Constructor<PlaceInfo> named = PlaceInfo.class.getDeclaredConstructor(String.class);
        named.setAccessible(true);
        PlaceInfo link = named.newInstance("More");
        assertEquals("More, ", link.getDescription());
        assertTrue(link.isLink);
    }

    private static String fields(User u) {
        // String.join writes a null field as "null", so an unfilled field shows up in the
        // comparison.
        return String.join("|", u.user_id, u.name, u.email_id, u.address, u.country, u.organisation, u.user_avatar);
    }

    @Test
    public void userIsReadFromRepliesAndKeptAsTheSignedInUser() throws Exception {
        String reply = "{'message_code':1,'user_id':'4','name':'Ann','email_id':'a@b','address':'Oslo',"
                + "'country':'NO','organisation':'Org','user_avatar':'a.png','is_followed':1}";
        User a = new User(), b = new User(), c = new User();
        // The three parse entry points, two from a JSONObject and one from raw text, fill the same
        // seven fields and the follow flag.
        a.regUserData(new JSONObject(reply));
        b.parseUserData(reply);
        c.parseUserItem(new JSONObject(reply));
        for (User u : List.of(a, b, c)) {
            assertEquals("4|Ann|a@b|Oslo|NO|Org|a.png", fields(u));
            assertTrue(u.isFollowed());
        }
        // A reply missing required keys makes parseUserData throw.
        assertThrows(JSONException.class, () -> new User().parseUserData("{'name':'Ann'}"));
        assertFalse(User.isLoggedIn(ctx));
        a.password = "pw";
        // Saving stores every field, including the password; getUser reads them back, and logout
        // removes them so getUser gives null and getUserId an empty string.
        a.saveData(ctx);
        User saved = User.getUser(ctx);
        assertEquals(fields(a) + "pw", fields(saved) + saved.password);
        assertEquals("4", User.getUserId(ctx));
        assertTrue(User.isLoggedIn(ctx));
        User.logout(ctx);
        assertNull(User.getUser(ctx));
        assertEquals("", User.getUserId(ctx));
    }
}
