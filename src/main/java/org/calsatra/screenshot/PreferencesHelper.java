/*
 * Static helpers that store and read string, boolean and int values in one private
 * SharedPreferences file named by PREF_FILE_NAME. Each save opens an editor, puts one value, and
 * writes it with apply on Gingerbread and later or with commit before that. Each read returns the
 * given default when the key is absent.
 */
package org.calsatra.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferencesHelper {

    /**
     * Every method here uses this single file, so keys share one namespace across all three value
     * types.
     */
    public static final String PREF_FILE_NAME = "chatscreenshotfree";

    public static void saveToPreferences(Context context, String key, String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString(key, value);
        // apply updates memory at once and writes to disk in the background without reporting
        // failure; commit writes synchronously and returns a success flag that is ignored here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            myEditor.apply();
        } else {
            myEditor.commit();
        }
    }

    public static String readFromPreferences(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void saveToPreferences(Context context, String key, boolean value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putBoolean(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            myEditor.apply();
        } else {
            myEditor.commit();
        }
    }

    /**
     * A key must be read with the type it was saved with; SharedPreferences throws
     * ClassCastException when, for example, a string value is read as a boolean.
     */
    public static boolean readFromPreferences(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void saveToPreferences(Context context, String key, int value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putInt(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            myEditor.apply();
        } else {
            myEditor.commit();
        }
    }

    public static int readFromPreferences(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }
}
