/*
 * Stores strings and booleans in a named SharedPreferences file and keeps every value read or
 * written in a map, so repeat reads skip the preferences. Writes update the map first and then
 * save with apply, which writes to disk in the background. A read right after a write therefore
 * already sees the new value.
 */
package com.didi.bus.page.search.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * SharedPreferences store with an in-memory cache of read and written values.
 */
public abstract class PrefStore {

    private String storeName;
    private SharedPreferences prefs;
    /**
     * Never emptied; a key keeps its cached value until a later put replaces it.
     */
    private final HashMap<String, Object> cache = new HashMap<>();

    public PrefStore(String storeName) {
        if (TextUtils.isEmpty(storeName)) {
            throw new IllegalArgumentException("storeName cannot be null");
        }

        this.storeName = storeName;
    }

    public void putString(Context context, String key, String value) {
        cache.put(key, value);
        getPrefs(context).edit().putString(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        cache.put(key, value);
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A cached value of another type gives null without checking the file, e.g. after
     * putBoolean("k", true), getString("k") returns null.
     */
    public String getString(Context context, String key) {
        Object target = cache.get(key);

        if (target != null) {
            String result = null;

            if (target instanceof String) {
                result = (String) target;
            }

            return result;
        } else {
            if (getPrefs(context).contains(key)) {
                String value = getPrefs(context).getString(key, null);
                cache.put(key, value);
                return value;
            } else {
                return null;
            }
        }
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        Object target = cache.get(key);

        if (target != null) {
            // Same rule: a cached non-Boolean returns def.
            boolean result = def;

            if (target instanceof Boolean) {
                result = (boolean) target;
            }

            return result;
        } else {
            if (getPrefs(context).contains(key)) {
                boolean value = getPrefs(context).getBoolean(key, def);
                cache.put(key, value);
                return value;
            } else {
                return def;
            }
        }
    }

    /**
     * The first Context passed fixes the preferences instance; later calls reuse it whatever
     * Context they pass.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        }

        return prefs;
    }
}
