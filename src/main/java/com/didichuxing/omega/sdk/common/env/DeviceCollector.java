/*
 * Sets Config.deviceModel to the manufacturer, a space and the model, only when nothing has set it
 * first.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.os.Build;

import com.didichuxing.omega.sdk.common.Config;

public class DeviceCollector {
    public static void init(Context context) {
        if (Config.deviceModel == null) {
            Config.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        }
    }
}
