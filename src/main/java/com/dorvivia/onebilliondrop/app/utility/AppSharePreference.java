/*
 * Wraps one private SharedPreferences file for reading and writing int, float, long, String and
 * boolean values by key. Getters without a default return 0, 0f, "" or false for a missing key.
 * Each setter and remover puts through one shared editor and calls commit() right away, so the
 * write finishes before the method returns.
 */
package com.dorvivia.onebilliondrop.app.utility;

import android.content.Context;
import android.content.SharedPreferences;

/* Application Share Preference Utils */
public class AppSharePreference {

    /**
     * Every instance, whatever Context it gets, opens this same file, so separate instances read
     * and write the same stored data.
     */
    private static final String USER_PREFS = "GETUPAPP_KEY";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public AppSharePreference(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // The editor is created once and reused; because each write commits right after its put,
        // no edit is left pending between calls.
        this.prefsEditor = appSharedPrefs.edit();
    }

    public int getValue_int(String intKeyValue) {
        return appSharedPrefs.getInt(intKeyValue, 0);
    }

    public int getValue_int(String intKeyValue, int defVal) {
        return appSharedPrefs.getInt(intKeyValue, defVal);
    }


    public float getValue_float(String intKeyValue) {
        return appSharedPrefs.getFloat(intKeyValue, 0);
    }

    public float getValue_float(String intKeyValue, float defVal) {
        return appSharedPrefs.getFloat(intKeyValue, defVal);
    }

    public String getValue_string(String stringKeyValue) {
        return appSharedPrefs.getString(stringKeyValue, "");
    }

    public String getValue_string(String stringKeyValue,String def) {
        return appSharedPrefs.getString(stringKeyValue, def);
    }

    public void setValue_int(String intKeyValue, int _intValue) {
        prefsEditor.putInt(intKeyValue, _intValue).commit();
    }

    public void setValue_float(String intKeyValue, float _intValue) {
        prefsEditor.putFloat(intKeyValue, _intValue).commit();
    }

    public boolean getValue_bool(String stringKeyValue) {
        return appSharedPrefs.getBoolean(stringKeyValue, false);
    }

    public boolean getValue_bool(String stringKeyValue,boolean defVal) {
        return appSharedPrefs.getBoolean(stringKeyValue, defVal);
    }

    public void setValue_string(String stringKeyValue, String _stringValue) {
        prefsEditor.putString(stringKeyValue, _stringValue).commit();
    }

    public void setValue_bool(String stringKeyValue, boolean _boolValue) {
        prefsEditor.putBoolean(stringKeyValue, _boolValue).commit();
    }

    /**
     * Stores 0 instead of removing the key, so afterwards getValue_int(key, 5) returns 0, not 5.
     */
    public void setValue_int(String intKeyValue) {
        prefsEditor.putInt(intKeyValue, 0).commit();
    }

    public void setValue_long(String stringKeyValue, long val) {
        prefsEditor.putLong(stringKeyValue, val).commit();
    }
    public long getValue_long(String stringKeyValue,long defVal) {
        return appSharedPrefs.getLong(stringKeyValue, defVal);
    }
    /**
     * Deletes only this key, so later getters return their defaults for it.
     */
    public void removeKey(String key){
        this.prefsEditor.remove(key).commit();
    }

    /**
     * Empties the whole file, so every key falls back to its getter's default.
     */
    public void clearData(){
        this.prefsEditor.clear().commit();
    }
}
