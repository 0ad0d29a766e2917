/*
 * Wraps one SharedPreferences file so SDK code reads and writes typed values by key. Each instance
 * looks the file up on construction, and Android returns the same store for the same name within a
 * process, so separate instances see each other's writes.
 */
package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.AppSession;

/**
 * Key/value store of the SDK: the SharedPreferences file "fentenix_config". Both constructors
 * reach the same file; the no-argument one uses the context kept by AppSession.
 */
public class PreferencesHelper {

    private static final String FILE_NAME = "fentenix_config";

    private final SharedPreferences prefs;

    public PreferencesHelper() {
        // Needs AppSession to already hold a context before any helper is built this way.
        this(AppSession.getInstance().getContext());
    }

    public PreferencesHelper(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        // apply updates the in-memory store at once and writes to disk in the background, so a
        // read right after sees the value even before it is saved.
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
