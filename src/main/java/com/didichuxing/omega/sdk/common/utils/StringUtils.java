/*
 * Static helpers covering preference-backed use counters, manifest meta-data lookup, byte-size and
 * time formatting, stack-trace text, and class-name shortening. init stores the application
 * context in a package-private field. checkLimit, resetLimit and DataTrackUtil read that field, so
 * init must run before them.
 */
package com.didichuxing.omega.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * The meta-data value for key as a String, "" when absent.
     */
    public static String readMetaData(Context ctx, String key) {
        try {
            Bundle metaData = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any meta-data type is turned into text with String.valueOf; an integer 5, for
            // example, gives "5".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // For example, 1536 becomes 1.5 and gives "1.5KB". Five GiB is divided twice more to 5.0
        // with i = 2 and gives "5.0GB". Beyond TB the number simply grows while the unit stays TB.
        double size = bytes / 1024.0;
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Locale.US keeps a dot as the decimal separator on every device locale.
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Counts one more use of key (kept across processes) and tells whether the count is over limit.
     */
    public static boolean checkLimit(String key, int limit) {
        SharedPrefs prefs = new SharedPrefs(context);
        // The stored count goes up on every call. With limit 3, uses 1 to 3 return false and every
        // use from the fourth returns true, until resetLimit sets the count back to 0.
        int count = prefs.getInt(key) + 1;
        prefs.putInt(key, count);
        return count > limit;
    }

    public static void resetLimit(String key) {
        new SharedPrefs(context).putInt(key, 0);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static String formatDate(Date date) {
        // Only the time of day is formatted, with milliseconds, for example "14:03:07.250".
        return date == null ? "" : new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(date);
    }

    public static String formatClassName(String name) {
        // Keeps what follows the last dot; null gives "".
        return name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
