package com.didichuxing.omega.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. Writes use commit(): the process may die right after a crash.
 */
public class SharedPrefs {
    private final SharedPreferences prefs;

    public SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("omega_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
