package com.didichuxing.bigdata.dp.locsdk;

/**
 * The app's location callback, registered through LocationClient.requestLocationUpdates.
 * errNo is the request's error code (101, 301 or 1000); status 512 = GPS not allowed,
 * 768 = GPS available, 1024 = GPS out of service or failed.
 */
public interface LocationListener {
    void onLocationChanged(LocationResult result);

    void onLocationError(int errNo, ResolveRequest request);

    void onStatusUpdate(String provider, int status, String extras);
}
