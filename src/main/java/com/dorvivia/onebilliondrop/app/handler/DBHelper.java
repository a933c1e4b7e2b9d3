/*
 * Owns the app's local SQLite database through one shared SQLiteOpenHelper. getInstance hands out
 * a single lazily built helper, and the framework calls onConfigure on each open, then onCreate or
 * onUpgrade as the stored version requires. onCreate builds four tables for event sessions, users,
 * weight readings and step records, each keyed by an auto-incrementing ID. Any version change
 * drops every table and rebuilds the schema, so stored rows do not survive an upgrade.
 */
package com.dorvivia.onebilliondrop.app.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static String TAG = SQLiteOpenHelper.class.getSimpleName();
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 9;

    // Database Name
    private static final String DATABASE_NAME = "PEDOMETER_DATABASE";

    // Table Name
    private static final String TABLE_EVENTS = "EventSession";
    private static final String TABLE_USERS = "users";
    private static final String TABLE_STEPS = "TabSteps";
    private static final String TABLE_WEIGHT = "weight";

    // User Table Columns names
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_USER_GENDER = "gender";
    private static final String KEY_USER_WEIGHTT = "weight";
    private static final String KEY_USER_WEIGHTT_UNIT = "weight_unit";

    // Steps Table Columns names
    private static final String KEY_PEDO_STEPS = "steps";
    private static final String KEY_PEDO_TIME = "time";
    private static final String KEY_PEDO_DISTANCE = "distance";
    private static final String KEY_PEDO_DATE = "date";
    private static final String KEY_PEDO_CALORIES = "calories";

    private static final String KEY_EVENT_DATE = "date";
    private static final String KEY_EVENT_START_TIME = "start_time";
    private static final String KEY_EVENT_END_TIME = "end_time";
    private static final String KEY_EVENT_DURATION = "duration";
    private static final String KEY_EVENT_TYPE = "type";
    private static final String KEY_EVENT_STATUS = "status";
    private static final String KEY_EVENT_GOOD_TIME = "good_time";
    private static final String KEY_EVENT_CAUTION_TIME = "caution_time";

    private static final String KEY_WEIGHT_DATE = "date";
    private static final String KEY_WEIGHT_VALUE = "value";

    /**
     * One helper for the whole process, shared by every caller; it is written only inside the
     * synchronized getInstance, so two threads cannot build two helpers.
     */
    private static DBHelper sInstance;

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead when attempting to get instance of this CLASS.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Use the application context, which will ensure that you
     * don't accidentally leak an Activity's context.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Check if instance is null. If so then create one.
        if (sInstance == null) {
            // The application context outlives any Activity, so keeping it in the static field
            // holds no screen alive. Only the first caller's context is used, and later arguments
            // are ignored.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs on each connection before onCreate or onUpgrade, because SQLite leaves foreign key
        // enforcement off by default on every connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Event dates and start and end times are stored as TEXT, while duration, type, status and
        // the good and caution times are INTEGER columns.
        String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENTS + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_EVENT_DATE + " TEXT," +
                KEY_EVENT_START_TIME + " TEXT," + KEY_EVENT_END_TIME + " TEXT," + KEY_EVENT_DURATION + " INTEGER," + KEY_EVENT_TYPE + " INTEGER," + KEY_EVENT_STATUS + " INTEGER,"
                + KEY_EVENT_GOOD_TIME + " INTEGER," + KEY_EVENT_CAUTION_TIME + " INTEGER)";

        db.execSQL(CREATE_EVENT_TABLE);

        // Weight is stored as TEXT here together with its unit, unlike the weight table, which
        // holds INTEGER values.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USERS + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USER_NAME + " TEXT," +
                KEY_USER_GENDER + " TEXT," + KEY_USER_WEIGHTT + " TEXT," + KEY_USER_WEIGHTT_UNIT + " TEXT)";
        db.execSQL(CREATE_USER_TABLE);

        String CREATE_WEIGHT_TABLE = "CREATE TABLE " + TABLE_WEIGHT + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WEIGHT_DATE + " INTEGER," +
                KEY_WEIGHT_VALUE + " INTEGER)";
        db.execSQL(CREATE_WEIGHT_TABLE);

        // Step date is INTEGER, while distance and calories are REAL so fractional values are
        // kept.
        String CREATE_STEPS_TABLE = "CREATE TABLE " + TABLE_STEPS + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PEDO_DATE + " INTEGER," +
                KEY_PEDO_STEPS + " INTEGER,"
                + KEY_PEDO_TIME + " INTEGER," + KEY_PEDO_DISTANCE + " REAL," + KEY_PEDO_CALORIES + " REAL)";
        db.execSQL(CREATE_STEPS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is lower, so the check holds on
        // every such call; the drop order does not matter because no table references another.
        if (oldVersion != newVersion) {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEIGHT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEPS);

            // Create tables again
            onCreate(db);
        }
    }
}
