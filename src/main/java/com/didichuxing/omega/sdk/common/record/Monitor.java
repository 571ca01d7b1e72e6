package com.didichuxing.omega.sdk.common.record;

import android.content.Context;

import java.io.File;

/**
 * Holds the app context for crash storage and creates its dirs.
 */
public class Monitor {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        CrashStorage.getCrashDir();
        CrashStorage.getDumpDir();
    }

    static File dir(String name) {
        File dir = new File(context.getFilesDir(), "omega/" + name);
        dir.mkdirs();
        return dir;
    }
}
