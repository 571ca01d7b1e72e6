/*
 * Static device-state checks shared by the location code: GPS provider presence (cached from the
 * last check), location permission, coordinate validity, the elapsed clock, the system location
 * switch and mock-location detection. The provider and location-switch checks return false instead
 * of throwing when the system call fails.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

final class DeviceUtil {
    /**
     * Volatile because the thread running the provider check writes it while other threads read
     * it.
     */
    private static volatile boolean gpsProviderAvailable = false;
    private static volatile boolean lastGpsMock = false;

    private DeviceUtil() {
    }

    /**
     * The answer of the last isProviderAvailable call (GpsProvider.init).
     */
    static boolean isGpsAvailable() {
        return gpsProviderAvailable;
    }

    static boolean isProviderAvailable(LocationManager lm) {
        boolean available;
        try {
            // A null manager or any exception from the query counts as no GPS, and that answer is
            // cached too.
            available = lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            available = false;
        }
        gpsProviderAvailable = available;
        return available;
    }

    static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isValidLocation(Location loc) {
        return loc != null && isValidCoordinate(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Zero on either axis is rejected, so (0, 120) and (31, 0) both fail, as do |lat| > 90 and
     * |lon| > 180.
     */
    static boolean isValidCoordinate(double lat, double lon) {
        // NaN fails the range checks
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && lat != 0 && lon != 0;
    }

    static long elapsedRealtime() {
        // Monotonic and counting deep sleep, so durations measured with it are unaffected by
        // wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    static boolean isLocationEnabled(Context context) {
        try {
            // From API 28 the manager's own switch decides; from API 19 the LOCATION_MODE setting
            // does; before that, any allowed provider means enabled. Any Throwable reads as
            // disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                return lm != null && lm.isLocationEnabled();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
            }
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        } catch (Throwable e) {
            return false;
        }
    }

    static boolean isMockLocation(Location loc) {
        // Checks the fix's own mock flag; null counts as not mock.
        return loc != null && loc.isFromMockProvider();
    }

    static void setMockFlag(boolean mock) {
        lastGpsMock = mock;
    }

    static boolean isMockGpsEnabled(Context context) {
        // Reads the global mock-location setting, where only the value "1" counts as on.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
