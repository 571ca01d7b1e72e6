/*
 * Static wrapper around the one location client obtained from the Application. The static block
 * sets the client's app id and version once, when the class is first used, which needs
 * DDGJApplication.onCreate to have run. Updates are requested with the client's default option
 * tagged with a module key, and results are converted to the app's LatLng model.
 */
package com.didi.bus.common.location;

import android.support.annotation.Nullable;

import com.didi.bus.DDGJApplication;
import com.didi.bus.model.LatLng;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.LocationClient;
import com.didichuxing.bigdata.dp.locsdk.LocationListener;
import com.didichuxing.bigdata.dp.locsdk.LocationResult;

public class LocationHelper {

    static {
        LocationClient locator = LocationClient.getInstance(DDGJApplication.getInstance());
        locator.setAppId("com.didichuxing.DiBus");
        locator.setAppVersion("1.0.2");
    }

    private static LocationClient getLocator() {
        return LocationClient.getInstance(DDGJApplication.getInstance());
    }

    public static void requestLocationUpdates(LocationListener listener) {
        DIDILocationUpdateOption locationUpdateOption = getLocator().getDefaultUpdateOption();
        locationUpdateOption.setModuleKey("ddgj_bus");
        getLocator().requestLocationUpdates(listener, locationUpdateOption);
    }

    public static void removeLocationUpdates(LocationListener listener) {
        getLocator().removeLocationUpdates(listener);
    }

    @Nullable
    public static LatLng getLastLocation() {
        LocationResult locationResult = getLocator().getLastLocation();

        return (locationResult != null) ? toLatLng(locationResult) : null;
    }

    @Nullable
    public static LatLng getLastKnownLocation() {
        LocationResult locationResult = getLocator().getLastLocation();
        if (locationResult != null && !locationResult.isEffective()) {
            locationResult = null;
        }

        return (locationResult != null) ? toLatLng(locationResult) : null;
    }

    private static LatLng toLatLng(LocationResult result) {
        LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
        latLng.provider = result.getProvider();
        latLng.accruacy = result.getAccuracy();
        return latLng;
    }
}
