/*
 * Logs each tracked event and, once StringUtils holds a context, increments the "dt_<TYPE>"
 * counter in the SDK preferences. It also increments "dt_<TYPE>_dropped" when the event was
 * dropped.
 */
package com.didichuxing.omega.sdk.common.utils;

/**
 * Counts captured and dropped events per type in the SDK preferences (synchronous writes).
 */
public class DataTrackUtil {

    public enum EventType {
        CRASH
    }

    public static void trackEvent(EventType type, String id, boolean dropped) {
        Logger.debug("track " + type + " " + id + (dropped ? " dropped" : ""));
        // Before StringUtils.init has run, only the log line is written.
        if (StringUtils.context == null) {
            return;
        }
        SharedPrefs prefs = new SharedPrefs(StringUtils.context);
        String key = "dt_" + type;
        prefs.putInt(key, prefs.getInt(key) + 1);
        if (dropped) {
            prefs.putInt(key + "_dropped", prefs.getInt(key + "_dropped") + 1);
        }
    }
}
