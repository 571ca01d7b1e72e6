package com.didichuxing.bigdata.dp.locsdk;

/**
 * Callback from the locators to LocationClient.
 */
interface LocatorCallback {
    void onLocationUpdate(LocationResult result, int errNo);

    void onStatusUpdate(String provider, int status);
}
