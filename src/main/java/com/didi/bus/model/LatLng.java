/*
 * Serializable coordinate holder whose string helpers feed request parameters and whose validity
 * checks treat a zero on either axis as missing.
 */
package com.didi.bus.model;

import java.io.Serializable;

public class LatLng implements Serializable {
    public float accruacy;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public String provider;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String toLatitudeString() {
        return String.valueOf(this.latitude);
    }

    public String toLongitudeString() {
        return String.valueOf(this.longitude);
    }

    /**
     * Example: (0.0, 116.4) is invalid, so points lying exactly on the equator or prime meridian
     * are rejected too.
     */
    public boolean isValid() {
        return this.latitude != 0.0d && this.longitude != 0.0d;
    }

    public static boolean isValidCoordinate(double lat, double lng) {
        return lat != 0.0d && lng != 0.0d;
    }
}
