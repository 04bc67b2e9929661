/*
 * Reads and writes settings in the app's default SharedPreferences.
 */
package com.ixnovo.videodownloader2019.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: String and boolean values under their keys.
 */
public class SharedPrefsHelper {
    private final SharedPreferences preferences;

    public SharedPrefsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = preferences.getAll().get(key);
        // A missing key returns defaultValue. The cast is unchecked, so a stored value of another
        // type fails with ClassCastException only where the caller uses it as T.
        return value == null ? defaultValue : (T) value;
    }

    public void save(String key, Object value) {
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Any value that is not a Boolean is cast to String, and apply writes to disk in the
            // background.
            preferences.edit().putString(key, (String) value).apply();
        }
    }
}
