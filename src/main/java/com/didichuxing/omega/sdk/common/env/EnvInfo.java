/*
 * Static probes that each read one figure and fall back instead of throwing. getAvailableMemory
 * and getTotalMemory rely on MemoryCollector.init, and getStorageInfo relies on
 * StorageCollector.init. Before those run, the probes take their fallbacks.
 */
package com.didichuxing.omega.sdk.common.env;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory, thread and storage figures for a crash; runs on the crashing thread, never throws.
 */
public class EnvInfo {

    /**
     * Keys put before a failure stay in the map, so a partial result is returned.
     */
    public static Map<String, Object> getMemoryStats() {
        Map<String, Object> stats = new HashMap<String, Object>();
        try {
            Runtime rt = Runtime.getRuntime();
            stats.put("java.max", rt.maxMemory());
            stats.put("java.total", rt.totalMemory());
            stats.put("java.free", rt.freeMemory());
            stats.put("native.size", Debug.getNativeHeapSize());
            stats.put("native.allocated", Debug.getNativeHeapAllocatedSize());
            stats.put("native.free", Debug.getNativeHeapFreeSize());
            // Debug.MemoryInfo.getMemoryStats exists from API 23 (M) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Debug.MemoryInfo info = new Debug.MemoryInfo();
                Debug.getMemoryInfo(info);
                stats.putAll(info.getMemoryStats());
            }
        } catch (Throwable ignored) {
        }
        return stats;
    }

    public static long getAvailableMemory() {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // activityManager is null before MemoryCollector.init, and the resulting exception
            // lands in the catch below.
            MemoryCollector.activityManager.getMemoryInfo(info);
            return info.availMem;
        } catch (Throwable t) {
            // The fallback is free space in this VM's heap, not device RAM.
            return Runtime.getRuntime().freeMemory();
        }
    }

    public static long getTotalMemory() {
        // totalRam stays 0 until MemoryCollector.init; until then the VM's max heap is used.
        return MemoryCollector.totalRam > 0 ? MemoryCollector.totalRam : Runtime.getRuntime().maxMemory();
    }

    public static int getThreadCount() {
        try {
            // Each entry under /proc/self/task is one thread of the process, native ones included;
            // list() returns null when it cannot read the directory.
            String[] tasks = new File("/proc/self/task").list();
            if (tasks != null) {
                return tasks.length;
            }
        } catch (Throwable ignored) {
        }
        // The fallback estimates only the Java threads in the current thread group.
        return Thread.activeCount();
    }

    public static String getStorageInfo() {
        // Each part is available and total bytes, such as data:1024/4096; an empty part means that
        // directory could not be read.
        return "data:" + space(StorageCollector.dataDir) + " external:" + space(StorageCollector.externalDir);
    }

    private static String space(File dir) {
        try {
            // A null dir, from a missing init or absent external storage, throws here and yields
            // an empty string.
            StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBytes() + "/" + fs.getTotalBytes();
        } catch (Throwable t) {
            return "";
        }
    }
}
