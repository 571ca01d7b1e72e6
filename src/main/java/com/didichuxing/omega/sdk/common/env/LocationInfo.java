/*
 * Supplies the device location as a two-element {longitude, latitude} array. It comes from
 * Config.locationProvider when one is set, and otherwise from the last known fix of the GPS
 * provider, then the network provider. {0.0, 0.0} comes back when permission is missing, no fix
 * exists or a call throws. init must run first to set the context and the LocationManager.
 */
package com.didichuxing.omega.sdk.common.env;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

public class LocationInfo {
    private static LocationManager locationManager;
    private static Context context;

    public static void init(Context context) {
        LocationInfo.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static double[] queryLastKnownLocation() {
        double[] loc = new double[]{0.0D, 0.0D};

        // From Marshmallow on, permission is checked at runtime; with neither fine nor coarse
        // granted, the default array is returned without touching LocationManager.
        if (StringUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return loc;
            }
        }

        try {
            // The GPS provider needs the fine permission, so a coarse-only grant goes straight to
            // the network provider.
            int perm = context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            // A null manager, from a missing system service, leaves the default.
            if (locationManager != null) {
                Location location = perm != PackageManager.PERMISSION_GRANTED ? null
                        : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // Index 0 holds the longitude and index 1 the latitude.
                    loc[0] = location.getLongitude();
                    loc[1] = location.getLatitude();
                } else {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        loc[0] = location.getLongitude();
                        loc[1] = location.getLatitude();
                    }
                }
            }
        } catch (Throwable t) {
            // Exceptions are logged and the array is returned as filled so far; both indexes are
            // set together, so the result is either a full fix or the default.
            Logger.warn("getLastKnownLocation fail!");
        }

        return loc;
    }

    public static double[] getLocation() {
        if (Config.locationProvider != null) {
            return Config.locationProvider.getLocation();
        } else {
            return queryLastKnownLocation();
        }
    }
}
