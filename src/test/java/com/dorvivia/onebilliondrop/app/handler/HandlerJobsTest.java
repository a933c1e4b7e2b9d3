/*
 * Runs three groups of checks under Robolectric against the application context: the DBHelper
 * singleton's table set and what its upgrade does to stored rows, the field order of the form
 * bodies HttpRequestHandler builds, and how AppSharePreference stores, removes and clears typed
 * values. Because every test uses the same context, two AppSharePreference objects built on it
 * read and write one shared store.
 */
package com.dorvivia.onebilliondrop.app.handler;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.onebilliondrop.app.utility.AppSharePreference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandlerJobsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the app's own table names as one comma-joined string, sorted by name, without the
     * two bookkeeping tables Android and SQLite add. SQLite's default binary ordering puts
     * capitalised names first, which is why EventSession and TabSteps come before users and
     * weight.
     */
    private static String tables(SQLiteDatabase db) {
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM (SELECT name FROM sqlite_master"
                + " WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence') ORDER BY name)", null);
    }

    @Test
    public void databaseHasFourTablesThatAnUpgradeEmpties() {
        DBHelper helper = DBHelper.getInstance(ctx);
        assertSame(helper, DBHelper.getInstance(ctx));
        SQLiteDatabase db = helper.getWritableDatabase();
        String four = "EventSession,TabSteps,users,weight";
        assertEquals(four, tables(db));
        db.execSQL("INSERT INTO users(name) VALUES('Ann')");
        // Equal old and new versions leave the inserted row in place. Going from 8 to 9 keeps the
        // same four tables but leaves users empty, so that upgrade recreates the tables rather
        // than carrying their rows over.
        helper.onUpgrade(db, 9, 9);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "users"));
        helper.onUpgrade(db, 8, 9);
        assertEquals(four, tables(db));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "users"));
    }

    /**
     * Writes each field as name=value; in insertion order, so one string comparison checks names,
     * values and order together. Any RequestBody that is not a FormBody fails the cast.
     */
    private static String fields(RequestBody body) {
        FormBody form = (FormBody) body;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++) s.append(form.name(i)).append('=').append(form.value(i)).append(';');
        return s.toString();
    }

    @Test
    public void registrationAndAddDropBodiesCarryTheirFields() {
        // The action field comes first with a fixed value, followed by the arguments in parameter
        // order under the server's key names.
        assertEquals("action=Registration;name=Ann;email_id=a@b.c;password=pw;address=Oslo;country=Norway;",
                fields(HttpRequestHandler.getRegistrationRequestBody("Ann", "a@b.c", "pw", "Oslo", "Norway")));
        assertEquals("action=add_post;user_id=4;category_id=3;sub_category_id=7;address=Oslo;"
                        + "latitude=59.9;longitude=10.7;message=Hi;",
                fields(HttpRequestHandler.getAddDropRequestBody("4", "3", "7", "Oslo", "59.9", "10.7", "Hi")));
    }

    @Test
    public void preferencesOutliveTheirInstanceUntilRemovedOrCleared() {
        AppSharePreference p = new AppSharePreference(ctx);
        p.setValue_string("s", "x");
        p.setValue_int("i", 5);
        p.setValue_bool("b", true);
        p.setValue_float("f", 1.5f);
        p.setValue_long("l", 9L);
        // A new instance sees every value written through the first one, so storage lives behind
        // the context and not in the object.
        AppSharePreference q = new AppSharePreference(ctx);
        assertEquals("x", q.getValue_string("s"));
        // The supplied default of 7 is ignored because the key is present.
        assertEquals(5, q.getValue_int("i", 7));
        assertTrue(q.getValue_bool("b"));
        assertEquals(1.5f, q.getValue_float("f"), 0);
        assertEquals(9L, q.getValue_long("l", 0));
        q.removeKey("s");
        // After removal, the one-argument string getter gives an empty string and the two-argument
        // form gives the caller's default, while other keys stay untouched.
        assertEquals("", p.getValue_string("s"));
        assertEquals("d", p.getValue_string("s", "d"));
        assertEquals(5, p.getValue_int("i"));
        q.clearData();
        // clearData wipes every key: the one-argument int getter falls back to 0, and each
        // two-argument getter returns the default it was given.
        assertEquals(0, p.getValue_int("i"));
        assertEquals(7, p.getValue_int("i", 7));
        assertTrue(p.getValue_bool("b", true));
        assertEquals(2f, p.getValue_float("f", 2f), 0);
    }
}
