/*
 * Persists one crash as "<id>.json" in the crash directory and then trims that directory by file
 * age. The JSON goes to a ".tmp" file first and is renamed once fully written. Afterwards every
 * file in the directory, whatever its extension, counts toward Config.maxFileCount.
 */
package com.didichuxing.omega.sdk.common.record;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Crashes as JSON files in <filesDir>/omega/crash, at most Config.maxFileCount of them.
 */
public class CrashStorage {

    public static File getDumpDir() {
        return Monitor.dir("dump");
    }

    static File getCrashDir() {
        return Monitor.dir("crash");
    }

    /**
     * Writes synchronously, on the crashing thread.
     */
    public static void save(CrashInfo info) {
        try {
            File dir = getCrashDir();
            // The data is written under a ".tmp" name, so a partly written file never carries the
            // ".json" name.
            File tmp = new File(dir, info.getId() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(info.toJson().toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            tmp.renameTo(new File(dir, info.getId() + ".json"));
            File[] files = dir.listFiles();
            if (files != null && files.length > Config.maxFileCount) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                // The files are sorted oldest first, so this loop removes the first length minus
                // maxFileCount of them. For example, 12 files with a limit of 10 deletes the 2
                // oldest.
                for (int i = 0; i < files.length - Config.maxFileCount; i++) {
                    files[i].delete();
                }
            }
        } catch (Throwable t) {
            Logger.warn("save crash fail.", t);
        }
    }
}
