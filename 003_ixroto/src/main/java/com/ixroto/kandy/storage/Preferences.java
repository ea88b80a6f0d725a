/*
 * Wraps the application's default SharedPreferences in a lazily created singleton for reading and
 * writing string values by key.
 */
package com.ixroto.kandy.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixroto.kandy.api.Kandy;

public class Preferences {

    private static final String tag = Preferences.class.getSimpleName();

    private static Preferences instance = null;

    private final SharedPreferences sharedPreferences;

    private Preferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Kandy.getApplicationContext());
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * commit blocks until the value is written and returns whether the write succeeded.
     */
    public Boolean putString(String key, String value) {
        return sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Returns defaultValue for a key that has never been written.
     */
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static final String KEY_NATIVE_DEVICE_ID = "nativeDeviceId";


}
