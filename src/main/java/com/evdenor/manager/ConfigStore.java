/*
 * Stores values in the SDK's private SharedPreferences file. A missing key reads as null, 0 or
 * false, so a missing key and a stored 0 or false look the same; contains tells them apart.
 * Reading a key with a getter of another type throws a ClassCastException.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, one SharedPreferences file shared by every part. Each write is
 * committed at once and returns whether it was.
 */
class ConfigStore {
    private static final String PREFS_NAME = "evdenor_prefs";

    private final SharedPreferences preferences;

    ConfigStore(Context context) {
        // Every ConfigStore built from the same app reads and writes the same file.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return preferences.getString(key, null);
    }

    boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    boolean putLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * All matching keys go in one commit. For example, prefix "mc_" removes "mc_a" and "mc_b" and
     * keeps "x", and an empty prefix removes every key.
     */
    boolean removeWithPrefix(String prefix) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        return editor.commit();
    }
}
