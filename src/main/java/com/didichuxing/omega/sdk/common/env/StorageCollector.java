/*
 * Keeps the app's internal and external files directories for EnvInfo's space figures.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;

import java.io.File;

public class StorageCollector {
    static File dataDir;
    static File externalDir;

    public static void init(Context context) {
        dataDir = context.getFilesDir();
        // Null when external storage is unavailable.
        externalDir = context.getExternalFilesDir(null);
    }
}
