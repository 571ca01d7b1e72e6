/*
 * Registers a listener with the platform location manager on the caller's handler looper, filters
 * incoming fixes, caches the latest one with an elapsed-time stamp, and forwards each accepted fix
 * to the callback as a network-sourced result. Call setCallback before setHandler so that
 * registration failures can be reported. stop unregisters and then clears the cache and the
 * callback. resolve answers only from the cache and never queries the platform.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

/**
 * Listens to a platform provider (mode 0 = network) at 1 s and keeps its last fix for 20 s of
 * elapsed time.
 */
class ProviderLocator {
    private final Context context;
    private LocationManager locationManager;
    private String provider = LocationManager.NETWORK_PROVIDER;
    private LocatorCallback callback;
    private Location lastLocation;
    private long lastLocationTime;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes that fail the device validity check are dropped before they can replace the
            // cached one.
            if (!DeviceUtil.isValidLocation(location)) {
                return;
            }
            // Unless mock locations are allowed, fixes flagged by the filter are dropped too; with
            // allowMock true the filter is not consulted at all.
            if (!MockConfig.allowMock && LocationFilter.shouldFilter(context, location, false)) {
                return;
            }
            lastLocation = location;
            // Stamped with elapsed realtime at arrival rather than the fix's own time, so
            // resolve's age check measures time since delivery.
            lastLocationTime = DeviceUtil.elapsedRealtime();
            if (callback != null) {
                // Each accepted fix is reported with error number 0 and the network source.
                callback.onLocationUpdate(LocationResult.create(location, ETraceSource.nlp, 0), 0);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    ProviderLocator(Context context) {
        this.context = context;
    }

    /**
     * Only mode 0 sets the provider; any other mode keeps the current one, which starts as the
     * network provider.
     */
    void setMode(int mode) {
        if (mode == 0) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
    }

    void setCallback(LocatorCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for updates every 1000 ms with no minimum distance, delivered on the handler's looper.
     * A null handler throws inside the try and is reported like any other failure.
     */
    void setHandler(Handler handler) {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(provider, 1000L, 0f, androidListener, handler.getLooper());
        } catch (Throwable e) {
            Logger.log("request " + provider + " updates exception, " + e.getMessage());
            if (callback != null) {
                // A permission failure reports status 512; any other failure reports 1024.
                callback.onStatusUpdate(provider, e instanceof SecurityException ? 512 : 1024);
            }
        }
    }

    void stop() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(androidListener);
            }
        } catch (Throwable e) {
            Logger.log("remove " + provider + " updates exception, " + e.getMessage());
        }
        // Cleared even when removal threw, so a later stop does nothing and resolve returns null.
        locationManager = null;
        callback = null;
        lastLocation = null;
    }

    LocationResult resolve(ResolveRequest request) {
        // Example: a fix cached at elapsed 100000 ms is returned up to 120000 ms and null after
        // that; the request argument is not read.
        if (lastLocation == null || DeviceUtil.elapsedRealtime() - lastLocationTime > 20000L) {
            return null;
        }
        return LocationResult.create(lastLocation, ETraceSource.nlp, 0);
    }
}
