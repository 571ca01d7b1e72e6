/*
 * Fills Config.appLabel and Config.appName from the application label unless they are already set.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.didichuxing.omega.sdk.common.Config;

public class AppCollector {
    public static void init(Context context) {
        // appLabel is filled only when null, while appName is also replaced when empty; the label
        // is read once, and only if one of them needs it.
        if (Config.appLabel == null || TextUtils.isEmpty(Config.appName)) {
            PackageManager pm = context.getPackageManager();
            String label = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
            if (Config.appLabel == null) {
                Config.appLabel = label;
            }
            if (TextUtils.isEmpty(Config.appName)) {
                Config.appName = label;
            }
        }
    }
}
