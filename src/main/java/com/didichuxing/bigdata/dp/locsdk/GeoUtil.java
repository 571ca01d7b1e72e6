/*
 * Distance between two points on a sphere of the earth's equatorial radius in metres.
 */
package com.didichuxing.bigdata.dp.locsdk;

class GeoUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Great-circle distance in metres (haversine); longitude before latitude.
     */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The min keeps rounding from pushing the asin argument above 1, which would give NaN for
        // nearly antipodal points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
