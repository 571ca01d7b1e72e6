/*
 * Registers one receiver for screen on and off broadcasts and increments a counter for each event.
 */
package com.didichuxing.omega.sdk.common.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.didichuxing.omega.sdk.analysis.Counters;

/**
 * Counts screen on/off; these broadcasts reach only receivers registered at run time.
 */
public class ScreenChangeReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // These broadcasts are not delivered to manifest-declared receivers, which is why
        // registration happens here at run time.
        context.registerReceiver(new ScreenChangeReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than SCREEN_ON counts as screen_off; the filter lets only these two
        // through.
        Counters.increment(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "screen_on" : "screen_off");
    }
}
