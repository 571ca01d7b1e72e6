/*
 * Holds the latest battery percentage and plug state, taken from the sticky intent at init and
 * refreshed by update.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryCollector {
    /**
     * Both stay -1 until an intent arrives; volatile, so a value written on one thread is seen by
     * others.
     */
    private static volatile int level = -1;
    private static volatile int plugged = -1;

    public static void init(Context context) {
        // A null receiver registers nothing and only returns the current sticky intent, or null if
        // there is none.
        Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(sticky);
        }
    }

    public static void update(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale > 0) {
            // Integer percent: level 37 on scale 50 gives 74, and a missing level stays negative.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
        }
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }
}
