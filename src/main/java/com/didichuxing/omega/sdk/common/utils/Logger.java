/*
 * Sends every level through one private method. That method applies the logcat filter and then,
 * independently, forwards the call to Hooks.logger. Until init has read the app's flags,
 * debug-level and info-level messages reach logcat only when Config.debugMode is set.
 */
package com.didichuxing.omega.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.Hooks;

/**
 * SDK log: android.util.Log with tag "omegasdk" when Config.logEnabled, and every call to
 * Hooks.logger when set. debug/info/print only in debug mode or for a debuggable app.
 */
public class Logger {
    private static final String TAG = "omegasdk";
    /**
     * Stays false until init reads FLAG_DEBUGGABLE.
     */
    private static boolean debuggable;

    public static void init(Context context) {
        try {
            // Any failure while reading the application info leaves debuggable false.
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable ignored) {
        }
    }

    public static void print(String msg) {
        log(Log.DEBUG, msg, null);
    }

    public static void debug(String msg) {
        log(Log.DEBUG, msg, null);
    }

    public static void debug(String msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    public static void info(String msg) {
        log(Log.INFO, msg, null);
    }

    public static void warn(String msg) {
        log(Log.WARN, msg, null);
    }

    public static void warn(String msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    public static void error(String msg) {
        log(Log.ERROR, msg, null);
    }

    public static void error(String msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }

    private static void log(int priority, String msg, Throwable t) {
        try {
            // WARN and ERROR pass whenever logging is enabled, while DEBUG and INFO also need
            // debug mode or a debuggable app.
            if (Config.logEnabled && (priority >= Log.WARN || Config.debugMode || debuggable)) {
                // The stack trace is appended after a newline, so one logcat entry carries both
                // the message and the trace.
                Log.println(priority, TAG, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
            }
            // The hook receives every call, regardless of Config.logEnabled and the priority
            // filter.
            if (Hooks.logger != null) {
                Hooks.logger.log(priority, msg, t);
            }
        } catch (Throwable ignored) {
        }
    }
}
