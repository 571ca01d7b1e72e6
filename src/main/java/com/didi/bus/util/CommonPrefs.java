/*
 * App-wide preference flags kept in the "didi_bus_common" PrefStore file and reached through a
 * lazily created shared instance. Reads and writes use the application context captured when the
 * instance is built.
 */
package com.didi.bus.util;

import android.content.Context;

import com.didi.bus.DDGJApplication;
import com.didi.bus.page.search.storage.PrefStore;

public class CommonPrefs extends PrefStore {

    public static CommonPrefs getInstance() {
        // Double-checked locking: the volatile instance field makes the constructed object visible
        // to other threads once it is published.
        if (instance == null) {
            synchronized (CommonPrefs.class) {
                if (instance == null) {
                    instance = new CommonPrefs();
                }
            }
        }
        return instance;
    }

    private static volatile CommonPrefs instance;
    private Context context = DDGJApplication.getInstance();

    public CommonPrefs() {
        super("didi_bus_common");
    }

    public boolean isPrivacyAccepted() {
        // Returns false when the flag has never been set.
        return getBoolean(context, "sp_privacy", false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        putBoolean(context, "sp_privacy", accepted);
    }
}
