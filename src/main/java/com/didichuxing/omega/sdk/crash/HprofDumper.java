/*
 * Writes an hprof heap dump for an out-of-memory crash into CrashStorage's dump directory and zips
 * it. It then renames the archive with the prefix omega_oom_ followed by the current time, the
 * crash id and the session id. getOomHprofList later finds the archives by that prefix.
 * isOutOfMemory decides whether a dump happens by checking the whole cause chain.
 */
package com.didichuxing.omega.sdk.crash;

import android.os.Debug;

import com.didichuxing.omega.sdk.common.record.CrashInfo;
import com.didichuxing.omega.sdk.common.record.CrashStorage;
import com.didichuxing.omega.sdk.common.utils.FileZipper;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Hprof dumping and processing
 */
public class HprofDumper {

    /**
     * Does nothing unless the cause chain holds an OutOfMemoryError; the raw .hprof is deleted in
     * finally whether or not zipping worked.
     */
    public static void dumpOomHprof(Thread t, Throwable e, CrashInfo crashInfo) {
        if (isOutOfMemory(e)) {
            Logger.debug("OOM! Need dump.");

            File file = new File(CrashStorage.getDumpDir(), "oom_" + crashInfo.getId() + ".hprof");
            String path = file.getAbsolutePath();
            String pathZip = path + ".zip";

            try {
                long start = System.nanoTime();
                Debug.dumpHprofData(path);
                // nanoTime deltas are divided by 1,000,000 to log milliseconds; for example,
                // 2,500,000,000 ns logs as 2500ms.
                long delta = System.nanoTime() - start;
                Logger.debug("Debug.dumpHprofData take " + delta / 1000000 + "ms.");

                start = System.nanoTime();
                FileZipper.zip(new String[]{path}, pathZip);
                delta = System.nanoTime() - start;
                Logger.debug("ZipUtil.zip oom hprof take " + delta / 1000000 + "ms.");

                // The final name has no extension, for example
                // omega_oom_<millis>_<id>_<sessionId>, and its prefix is the one getOomHprofList
                // matches.
                File zipFile = new File(CrashStorage.getDumpDir(),
                        "omega_oom_" + System.currentTimeMillis() + "_" + crashInfo.getId() + "_"+crashInfo.getSessionId());
                new File(pathZip).renameTo(zipFile);

            } catch (Throwable tw) {
                //可能会抛出 OOM
                //使用 Throwable 可以尝试捕获所有的OOM
                Logger.warn("handle oom fail!", tw);
            } finally {
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }

    /**
     * Class equality is exact, so a subclass of OutOfMemoryError does not match, while a plain one
     * at any depth of the cause chain does.
     */
    static boolean isOutOfMemory(Throwable e) {
        Throwable t = e;
        while (t != null) {
            if (t.getClass().equals(OutOfMemoryError.class)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * @return a list of all oom hprof
     */
    public static List<File> getOomHprofList() {
        // Returns an empty list when the directory cannot be listed; the size of every file is
        // logged, including files that don't match.
        List<File> list = new LinkedList<File>();
        File[] files = CrashStorage.getDumpDir().listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                Logger.debug("getOomHprofList check " + name + ", size:" + StringUtils.formatSize(f.length()));
                if (name.startsWith("omega_oom_")) {
                    list.add(f);
                }
            }
        }
        return list;
    }
}
