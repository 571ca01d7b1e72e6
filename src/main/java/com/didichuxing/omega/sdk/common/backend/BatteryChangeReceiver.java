/*
 * Passes each battery broadcast it receives to BatteryCollector; it is registered at run time on
 * the given Context.
 */
package com.didichuxing.omega.sdk.common.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.didichuxing.omega.sdk.common.env.BatteryCollector;

public class BatteryChangeReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current value at
        // once.
        context.registerReceiver(new BatteryChangeReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryCollector.update(intent);
    }
}
