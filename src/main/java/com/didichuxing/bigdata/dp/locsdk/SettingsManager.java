/*
 * A process-wide singleton, created lazily under the class lock, that holds the application
 * context rather than the caller's. It answers whether location is enabled and stores the last GPS
 * fix time in a private preferences file.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;

/**
 * Location settings of the app context; keeps the time of the last GPS fix.
 */
class SettingsManager {
    private static SettingsManager instance;
    private final Context context;

    private SettingsManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    boolean isLocationEnabled() {
        return DeviceUtil.isLocationEnabled(context);
    }

    void saveLastGpsTime(long time) {
        // apply updates the in-memory value at once and writes to disk in the background,
        // returning no result.
        context.getSharedPreferences("locsdk_settings", Context.MODE_PRIVATE).edit()
                .putLong("last_gps_time", time).apply();
    }
}
