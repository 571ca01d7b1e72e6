/*
 * Caches the screen width and height in pixels and the density, read from the Context's resources
 * at init.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenCollector {
    private static int width;
    private static int height;
    private static float density;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are pixels for the orientation at init time and are read again only when init runs
        // again.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }
}
