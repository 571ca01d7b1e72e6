/*
 * Copies the fields of an android Location into a record read through getters, tagged with its
 * source, coordinate type and the elapsed time of its creation. isEffective judges age from that
 * creation time, not from the fix's own time.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

/**
 * A copy of one fix. It is effective for 30 s of elapsed time after it was created.
 */
public class LocationResult {
    private double latitude;
    private double longitude;
    private float accuracy;
    private String provider;
    private long time;
    private ETraceSource source;
    private int coordinateType;
    private long localElapsed;

    /**
     * Returns null for an invalid location. coordinateType 0 = WGS-84.
     */
    static LocationResult create(Location loc, ETraceSource source, int coordinateType) {
        if (!DeviceUtil.isValidLocation(loc)) {
            return null;
        }
        LocationResult result = new LocationResult();
        result.latitude = loc.getLatitude();
        result.longitude = loc.getLongitude();
        result.accuracy = loc.getAccuracy();
        result.provider = loc.getProvider();
        result.time = loc.getTime();
        result.source = source;
        result.coordinateType = coordinateType;
        // Stamped at creation, so an old Location wrapped now starts a fresh 30 s window.
        result.localElapsed = DeviceUtil.elapsedRealtime();
        return result;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Changes only the reported time; the freshness stamp stays as created.
     */
    void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public boolean isEffective() {
        // Example: a result created at elapsed 200000 stays effective through 230000 and not
        // after.
        return DeviceUtil.isValidCoordinate(latitude, longitude)
                && DeviceUtil.elapsedRealtime() - localElapsed <= 30000L;
    }
}
