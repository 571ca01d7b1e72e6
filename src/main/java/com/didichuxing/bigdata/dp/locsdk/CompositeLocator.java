/*
 * Merges three location sources behind LocationEngine: a GMS locator, a provider locator that runs
 * only when the device reports no GPS, and a cell locator. setHandler must run first, because it
 * builds and starts the locators on the handler's looper. resolve then polls their latest fixes,
 * picks one by a fixed priority, and writes an error code into the request when none exists. GMS
 * fixes are also pushed to the callback as they arrive, and both paths apply the time service
 * offset; stop releases every locator and the callback.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.didichuxing.bigdata.dp.locsdk.utils.NetworkUtil;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

class CompositeLocator implements LocationEngine {

    private final Context appContext;
    private boolean gpsAvailable = false;
    private GmsLocationManager gmsLocator;
    private ProviderLocator networkLocator;
    private CellLocator cellLocator;

    public CompositeLocator(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void setHandler(Handler handler) {
        // The GMS locator is started on every call regardless of GPS hardware, and its updates are
        // delivered on this looper.
        startGmsLocator(handler.getLooper());
        gpsAvailable = DeviceUtil.isGpsAvailable();
        if (!gpsAvailable) {//如果gps不存在，启动Network provider
            // networkLocator is created only on this branch; stop() relies on the same gpsAvailable
            // flag to decide whether to stop it.
            startNetworkLocator(handler);
        }
        // The cell locator also starts unconditionally, so resolve can fall back to cell fixes
        // even when GPS exists.
        cellLocator = new CellLocator(appContext, handler);
        cellLocator.start();
    }

    @Override
    public void setInterval(long interval) {

    }

    private void startNetworkLocator(Handler handler) {
        networkLocator = new ProviderLocator(appContext);
        networkLocator.setMode(0);
        networkLocator.setCallback(listener);
        networkLocator.setHandler(handler);
    }

    @Override
    public void stop() {
        if (gmsLocator != null) {
            gmsLocator.stop();
            gmsLocator = null;
        }

        if (!gpsAvailable && networkLocator != null) {
            networkLocator.stop();
            networkLocator = null;
        }

        if (cellLocator != null) {
            cellLocator.stop();
            cellLocator = null;
        }

        // The listener is cleared after the locators stop; the GMS callback checks it for null
        // before using it.
        listener = null;
    }

    /**
     * Reads only the cached last fixes of each started locator; nothing here requests or waits for
     * a new one.
     */
    @Override
    public LocationResult resolve(ResolveRequest request) {
        LocationResult result = null;

        Location gmsLocation = null;
        if (gmsLocator != null) {
            gmsLocation = gmsLocator.getLastLocation();
        }

        LocationResult netLocationResult = null;
        if (networkLocator != null) {
            netLocationResult = networkLocator.resolve(null);
        }

        Location cellLocation = null;
        if (cellLocator != null) {
            cellLocation = cellLocator.getLastLocation();
        }

        // Priority is the GMS fix, then the network result, then the cell fix, but a cell fix
        // beats a network result unless its provider is "gps". For example, with no GMS fix, a
        // "network" result and a cell fix present, the cell fix is returned tagged nlp.
        if (gmsLocation != null) {
            result = LocationResult.create(gmsLocation, ETraceSource.googleflp, 0);
        } else if (netLocationResult != null) {
            //如果netLocationResult是GPS定位结果，直接使用；否则优先使用cellLocation
            if ("gps".equals(netLocationResult.getProvider()) || cellLocation == null) {
                result = netLocationResult;
            } else {
                result = LocationResult.create(cellLocation, ETraceSource.nlp, 0);
            }
        } else if (cellLocation != null) {
            result = LocationResult.create(cellLocation, ETraceSource.nlp, 0);
        }

        // The request, not the result, carries the failure: the caller still gets null and must
        // read the request's error code.
        if (result == null) {
            fillErrorResult(request);
        }
        // Replaces the fix time with the local clock plus the offset, e.g. a diff of 1500 gives
        // now + 1500 ms; a zero offset keeps the fix's own time.
        if (result != null && TimeServiceManager.getInstance().isServiceReady()) {
            long timeDiff = TimeServiceManager.getInstance().getTimeDiff();
            if (timeDiff != 0) {
                result.setTime(System.currentTimeMillis() + timeDiff);
            }
        }

        return result;
    }

    private LocatorCallback listener;

    @Override
    public void setCallback(LocatorCallback listener) {
        this.listener = listener;
    }

    @Override
    public void removeCallback(LocatorCallback listener) {
        // Compared by reference, so removing a different listener leaves the current one in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void appendInfo(StringBuilder sb) {

    }

    private void startGmsLocator(Looper looper) {
        gmsLocator = new GmsLocationManager(appContext);
        gmsLocator.setCallback(new GmsLocationManager.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // The listener is read at update time, so updates arriving after stop or
                // removeCallback are dropped.
                if (listener != null) {
                    LocationResult result = LocationResult.create(location, ETraceSource.googleflp, 0);
                    if (result != null && TimeServiceManager.getInstance().isServiceReady()) {
                        long timeDiff = TimeServiceManager.getInstance().getTimeDiff();
                        if (timeDiff != 0) {
                            result.setTime(System.currentTimeMillis() + timeDiff);
                        }
                    }
                    listener.onLocationUpdate(result, 0);
                }
            }
        });
        gmsLocator.start(1000, looper);
    }

    private void fillErrorResult(ResolveRequest request) {
        // Checked in this order: missing permission or disabled location gives 101, otherwise no
        // network gives 301, otherwise 1000 with a generic message.
        if (!DeviceUtil.hasLocationPermission(appContext) || !SettingsManager.getInstance(appContext).isLocationEnabled()) {
            request.setErrorCode(101);
            request.setErrorMessage(appContext.getString(R.string.location_err_location_permission));
        } else {
            if (!NetworkUtil.isNetworkAvailable(appContext)) {
                request.setErrorCode(301);
                request.setErrorMessage(appContext.getString(R.string.location_err_network_connection));
            } else {
                request.setErrorCode(1000);
                request.setErrorMessage(appContext.getString(R.string.location_err_others));
            }
        }
    }
}
