package com.didichuxing.omega.sdk.common.env;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Keeps the ActivityManager and total RAM for EnvInfo, which has no Context.
 */
public class MemoryCollector {
    static ActivityManager activityManager;
    static long totalRam;

    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        totalRam = info.totalMem;
    }
}
