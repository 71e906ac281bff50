/*
 * Reads and writes the app's default SharedPreferences, choosing the typed setter from the value's
 * runtime class.
 */
package com.fenremex.master.support.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenremex.master.app.BaseApplication;

/**
 * SharedPreferences of the app; the value's type follows what was put.
 */
public class SPUtil {

    private static SharedPreferences getSp() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            // A null value removes the key.
            editor.remove(key);
        } else {
            // Any other type, such as Double, is stored as its toString text, so it reads back as
            // a String.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, while the new value is visible to get at once.
        editor.apply();
    }

    /** The stored value, or defaultValue when the key is absent. */
    public static Object get(String key, Object defaultValue) {
        // Reads through getAll, so the caller receives the stored object and must cast it; a
        // stored Integer comes back as an Integer even when defaultValue is a Long.
        Object value = getSp().getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
