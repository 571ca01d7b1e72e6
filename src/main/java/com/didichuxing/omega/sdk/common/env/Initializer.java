/*
 * Runs each environment collector's setup against one context in a fixed order; getters such as
 * LocaleInfo's and LocationInfo's dereference fields set here, so this must run before them.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;

public class Initializer {
    public static void init(Context context) {
        RuntimeCollector.prepare();
        AppCollector.init(context);
        DeviceCollector.init(context);
        NetworkCollector.init(context);
        PackageCollector.init(context);
        ScreenCollector.init(context);
        MemoryCollector.init(context);
        LocationInfo.init(context);
        LocaleInfo.init(context);
        StorageCollector.init(context);
        ActivityTracker.register();
        PageCollector.register();
        BatteryCollector.init(context);
    }
}
