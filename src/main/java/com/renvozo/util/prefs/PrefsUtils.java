/*
 * Static getters and setters over SharedPreferences, using either the default preferences or a
 * private file named on each call. The preferences are looked up on every call rather than kept,
 * and every write commits before it returns.
 */
package com.renvozo.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvozo.util.app.BaseApplication;

/** The application's default preferences; the forms with a file name use that named file. */
public class PrefsUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    private static SharedPreferences prefs(String file) {
        // MODE_PRIVATE keeps the named file to this app.
        return BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        prefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        // Reads only the default preferences; the three-argument form reads a named file.
        return prefs().getString(key, defValue);
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).commit();
    }
}
