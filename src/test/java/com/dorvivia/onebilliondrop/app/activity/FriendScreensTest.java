/*
 * Drives the find-friends list and the profile screen against a MockWebServer whose one dispatcher
 * replies according to the form's action field. Each test fills replies with JSON for the actions
 * the screen will send, then reads sent to check the exact decoded form body the app posted for
 * each action. start saves user 1 (Ann) as the signed-in user, which is why every expected body
 * carries user_id=1 or followed_by=1. Avatar URLs ending in .png get TestSupport.slowPicture, so
 * an avatar load can still be running when a row is rebound.
 */
package com.dorvivia.onebilliondrop.app.activity;

import static com.dorvivia.onebilliondrop.app.TestSupport.text;
import static com.dorvivia.onebilliondrop.app.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.TestSupport;
import com.dorvivia.onebilliondrop.app.model.User;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding, following and viewing other users; the server answers by the request's action. */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {
    /**
     * Reply for follow_user; like every fixture here, its single quotes become double quotes in
     * the dispatcher.
     */
    static final String FOLLOWED = "{'message_code':1,'message':'Followed'}";
    /** action -> reply, and action -> the decoded form body the app sent. */
    final Map<String, String> replies = new ConcurrentHashMap<>(), sent = new ConcurrentHashMap<>();
    MockWebServer server;

    static String user(String id, String name, String country, int followed) {
        return "{'message_code':1,'user_id':'" + id + "','name':'" + name + "','email_id':'" + id
                + "@example.org','address':'','country':'" + country + "','organisation':'','user_avatar':'','is_followed':"
                + followed + "}";
    }

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Form bodies arrive URL-encoded, so decoding first lets sent be compared with
                // plain strings such as action=get_alluser&user_id=1.
                String body = URLDecoder.decode(r.getBody().readUtf8(), UTF_8);
                // Keeps only the value after the first action=, e.g.
                // action=follow_user&user_id=2&followed_by=1 gives follow_user; a body with no
                // action= fails to match and is kept whole as the key.
                String action = body.replaceFirst(".*?action=([^&]*).*", "$1");
                sent.put(action, body);
                // An action with no entry in replies makes replies.get return null here, so each
                // test must put a reply for every action its screen sends before opening it.
                return r.getPath().endsWith(".png") ? TestSupport.slowPicture()
                        : new MockResponse().setBody(replies.get(action).replace('\'', '"'));
            }
        });
        User me = new User();
        me.user_id = "1";
        me.name = "Ann";
        me.country = "Kenya";
        me.saveData(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    static View row(Activity a, int pos) {
        return TestSupport.row(a.findViewById(R.id.listView), pos);
    }

    /**
     * Reads every adapter position as "name buttonText" joined by ", ", e.g. "Ben Follow, Cara
     * Following" for is_followed 0 and 1.
     */
    static String friends(Activity a) {
        RecyclerView rv = a.findViewById(R.id.listView);
        return IntStream.range(0, rv.getAdapter().getItemCount()).mapToObj(i -> row(a, i))
                .map(v -> text(v, R.id.tvName) + " " + text(v, R.id.btnAction)).collect(Collectors.joining(", "));
    }

    FindFriendActivity findFriends() {
        // Ben's avatar points at the mock server's /ben.png, which the dispatcher answers slowly;
        // Cara has no avatar.
        String benAvatar = "'user_avatar':'" + server.url("/ben.png") + "'";
        replies.put("get_alluser", "{'message_code':1,'all_users':[" + user("2", "Ben", "Chad", 0).replace("'user_avatar':''", benAvatar) + ","
                + user("3", "Cara", "Peru", 1) + "]}");
        replies.put("follow_user", FOLLOWED);
        FindFriendActivity a = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        // get_alluser is answered off the main thread, so the list starts empty; waiting for any
        // row avoids asserting before the users arrive.
        waitFor(() -> !friends(a).isEmpty());
        return a;
    }

    @Test
    public void findFriendListsAllUsersAndSearchesByName() {
        FindFriendActivity a = findFriends();
        assertEquals("action=get_alluser&user_id=1", sent.get("get_alluser"));
        assertEquals("Ben Follow, Cara Following", friends(a));
        a.findViewById(R.id.btnSearch).performClick();
        SearchView search = a.findViewById(R.id.searchView);
        // "cA" matches Cara but not Ben, so matching ignores case; submitting re-filters the list
        // at once.
        search.setQuery("cA", true);
        assertEquals("Cara Following", friends(a));
        // Cara's row took Ben's while his avatar was still loading.
        assertEquals(R.drawable.profile_menu, TestSupport.settledImage(row(a, 0), R.id.ivProfile));
        // An empty, unsubmitted query brings back the full list in its first order.
        search.setQuery("", false);
        assertEquals("Ben Follow, Cara Following", friends(a));
    }

    @Test
    public void friendRowFollowsAndOpensProfile() {
        FindFriendActivity a = findFriends();
        // Row 0 is Ben (is_followed 0); his button flips to Following once the follow_user reply
        // comes back.
        row(a, 0).findViewById(R.id.btnAction).performClick();
        waitFor(() -> friends(a).equals("Ben Following, Cara Following"));
        assertEquals("action=follow_user&user_id=2&followed_by=1", sent.get("follow_user"));

        // Cara's avatar opens her profile as another user's (REQUEST_TYPE 1) with her id 3.
        row(a, 1).findViewById(R.id.ivProfile).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("REQUEST_TYPE", 0));
        assertEquals("3", i.getStringExtra("user_id"));
    }

    /**
     * type 0 opens the signed-in user's own profile and 1 another user's, whose id goes in the
     * user_id extra.
     */
    ViewProfileActivity viewProfile(int type, String userId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class)
                .putExtra("REQUEST_TYPE", type).putExtra("user_id", userId);
        return Robolectric.buildActivity(ViewProfileActivity.class, i).setup().get();
    }

    @Test
    public void ownProfileShowsSignedInUserAndTheirPosts() {
        replies.put("Profile_Details", user("1", "Ann", "Kenya", 0));
        replies.put("user_posts", "{'message_code':1,'data':[{'user_id':'1','post_id':'1','category_id':'6',"
                + "'category_name':'Clean Water and Sanitation','sub_category_id':'15','sub_category_name':'Clean Water',"
                + "'address':'Nairobi, Kenya','latitude':'-1.28','longitude':'36.81','message':'Need a well',"
                + "'post_image':'','post_created':'2026-12-01 10:00:00','name':'Ann','user_avatar':''}]}");
        // No user_id is passed for the own profile; the posts request below still carries id 1,
        // that of the signed-in user.
        ViewProfileActivity a = viewProfile(0, null);
        View root = a.getWindow().getDecorView();
        assertEquals("Ann Kenya", text(root, R.id.tvName) + " " + text(root, R.id.tvLocation));
        // The own profile hides Follow.
        assertEquals(View.GONE, a.findViewById(R.id.btnFollow).getVisibility());
        waitFor(() -> row(a, 0) != null);
        assertEquals("action=user_posts&user_id=1", sent.get("user_posts"));
        assertEquals("Need a well", text(row(a, 0), R.id.tvDesc));
    }

    @Test
    public void otherProfileShowsThatUserAndFollows() {
        replies.put("Profile_Details", user("2", "Ben", "Chad", 0));
        replies.put("user_posts", "{'message_code':1,'data':[]}");
        replies.put("follow_user", FOLLOWED);
        ViewProfileActivity a = viewProfile(1, "2");
        View root = a.getWindow().getDecorView();
        // Profile_Details arrives asynchronously, so the name is awaited before the request and
        // the other fields are checked.
        waitFor(() -> text(root, R.id.tvName).equals("Ben"));
        assertEquals("action=Profile_Details&user_id=2", sent.get("Profile_Details"));
        assertEquals("Chad", text(root, R.id.tvLocation));
        Button follow = a.findViewById(R.id.btnFollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Ben's is_followed 0 shows as Follow; after the follow_user reply it reads Following.
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Following"));
        assertEquals("action=follow_user&user_id=2&followed_by=1", sent.get("follow_user"));
    }
}
