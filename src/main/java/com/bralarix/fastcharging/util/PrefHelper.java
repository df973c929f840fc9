/*
 * Thin wrappers over AppPreferences. Each overloaded get or put passes the key and value straight
 * to the matching typed method. Each typed helper calls the overload chosen by its argument type,
 * so both forms end in the same store call.
 */
package com.bralarix.fastcharging.util;

import com.bralarix.fastcharging.dpreference.AppPreferences;

/**
 * Reads and writes AppPreferences. The callers use two forms, the overloaded get/put and the typed
 * getBoolean/putBoolean family; both reach the same keys.
 */
public class PrefHelper {

    public static boolean get(AppPreferences preferences, String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Overloads are picked at compile time by the type of the default. Passing 1 calls getInt and
     * 1L calls getLong, so a key read with an int default always goes to getInt.
     */
    public static int get(AppPreferences preferences, String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long get(AppPreferences preferences, String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static String get(AppPreferences preferences, String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void put(AppPreferences preferences, String key, boolean value) {
        preferences.putBoolean(key, value);
    }

    public static void put(AppPreferences preferences, String key, int value) {
        preferences.putInt(key, value);
    }

    public static void put(AppPreferences preferences, String key, long value) {
        preferences.putLong(key, value);
    }

    public static void put(AppPreferences preferences, String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * The boolean defValue selects get(..., boolean), so getBoolean and get read the same way;
     * this holds for int, long and String below too.
     */
    public static boolean getBoolean(AppPreferences preferences, String key, boolean defValue) {
        return get(preferences, key, defValue);
    }

    public static int getInt(AppPreferences preferences, String key, int defValue) {
        return get(preferences, key, defValue);
    }

    public static long getLong(AppPreferences preferences, String key, long defValue) {
        return get(preferences, key, defValue);
    }

    public static String getString(AppPreferences preferences, String key, String defValue) {
        return get(preferences, key, defValue);
    }

    /**
     * The typed family has no putInt; int values go through put(preferences, key, int).
     */
    public static void putBoolean(AppPreferences preferences, String key, boolean value) {
        put(preferences, key, value);
    }

    public static void putLong(AppPreferences preferences, String key, long value) {
        put(preferences, key, value);
    }

    public static void putString(AppPreferences preferences, String key, String value) {
        put(preferences, key, value);
    }
}
