/*
 * Wraps one private SharedPreferences file opened through the application context, so an instance
 * keeps no activity alive. Each getter returns its default when the key is missing; each put
 * stores one value with apply, which updates memory at once and writes to disk in the background.
 */
package com.bralarix.fastcharging.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and statistics. Every screen, the service and the receiver share one
 * file, so a value written by one is read by the others.
 */
public class AppPreferences {
    private static final String NAME = "battery_saver_preferences";
    private final SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        // The platform keeps one SharedPreferences object per file name in a process, so separate
        // AppPreferences instances see each other's writes immediately.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
