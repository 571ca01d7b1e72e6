/*
 * Singleton that tracks the platform GPS provider in one of two modes chosen by init.
 * HIGH_ACCURATE subscribes for a fix every second and listens to GPS status events. SAVE_GPS_POWER
 * makes single requests that the handler times out after 8 s, and scheduleSingleRequest re-arms
 * them ahead of the next scan. Both listeners feed handleLocation, which drops invalid or
 * disallowed mock fixes, keeps the latest fix with a wall-clock stamp and persists that stamp.
 * Failures and provider status changes reach the LocatorCallback as numeric codes, and destroy
 * removes the listeners and pending tasks so init must run again before reuse.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

public class GpsProvider {
    private Context context;

    private LocationManager locationManager;
    private Location lastLocation = null;
    private long lastSatelliteScanTime = 0;
    private GpsStatus gpsStatus = null;
    private float satelliteSnrSum = 0;
    private int satelliteCount = 0;

    /**
     * Wall-clock (System.currentTimeMillis) stamp that isLocationValid compares against timeout.
     */
    private volatile long lastLocationTimestamp = 0; // timestamp

    // validity period of the last GPS location
    private long timeout;

    private LocatorCallback callback;

    /**
     * Set by init from DeviceUtil.isProviderAvailable; the single-update methods return at once
     * while it is false.
     */
    private boolean gpsAvailable = false;


    // ===============================
    //        for single mode
    // ===============================
    private long requestLeadMs = 4000L;
    /**
     * requestLeadMs is subtracted from the scan interval in scheduleSingleRequest. This value is
     * how long a single request may wait for a fix before stopSingleTask removes it.
     */
    private long singleUpdateTimeout = 8000L;
    private Handler handler;
    /**
     * Held as fields so the same instances can later be removed from the handler by
     * cancelSingleTimeout and cancelSingleRequest.
     */
    private Runnable stopSingleTask = new RemoveUpdatesTask();
    private Runnable requestSingleTask = new SingleRequestTask();

    private long lastStatusTime = 0;

    /**
     * Status events and fixes both refresh lastStatusTime, so getLastStatusTime reports the
     * elapsed realtime of the latest GPS activity of either kind.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            lastStatusTime = DeviceUtil.elapsedRealtime();
            onGpsEvent(event);
        }
    };

    // logging
    private long lastLogTime = 0;

    /**
     * Continuous-mode listener. Disabling the provider drops the cached fix, so isLocationValid
     * returns false at once.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            onProviderStatus(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log("gps provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log("gps provider disabled");
            lastLocation = null;
        }
    };

    private class SingleRequestTask implements Runnable {
        @Override
        public void run() {
            requestSingleUpdate();
        }
    }

    private class RemoveUpdatesTask implements Runnable {

        @Override
        public void run() {
            stopSingleUpdate();
        }
    }

    private SingleUpdateListener singleUpdateListener = new SingleUpdateListener();

    /**
     * Single-mode listener. requesting stops requestSingleUpdate from stacking a second request
     * while one is pending, and it is cleared when a fix arrives or the request is removed.
     */
    private class SingleUpdateListener implements LocationListener {
        private boolean requesting = false;

        public boolean getRequesting() {
            return this.requesting;
        }

        public void setRequesting(boolean requesting) {
            this.requesting = requesting;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The timeout task is cancelled and the listener removed before the fix is processed,
            // so the pending timeout does not fire for a request that has already finished.
            this.setRequesting(false);
            cancelSingleTimeout();
            stopSingleUpdate();
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            onProviderStatus(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log("gps provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log("gps provider disabled");
            lastLocation = null;
        }
    }

    // singleton
    private static class SingletonHolder {
        static final GpsProvider instance = new GpsProvider();
    }

    private GpsProvider() {
    }

    public static GpsProvider getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * With a null context nothing changes. Without a GPS provider, only context, timeout, handler
     * and the manager are set and no mode starts, and any other mode value also starts nothing.
     * Listeners are bound to Looper.myLooper(), the looper of the calling thread.
     */
    public void init(Context context, Config.LocateMode cfg, Handler handler) {
        if (context == null) {
            return;
        }

        this.context = context;
        // isLocationValid treats fixes older than 30 s on the wall clock as stale.
        this.timeout = 30000L;
        this.handler = handler;

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // check gps provider exist
        gpsAvailable = DeviceUtil.isProviderAvailable(locationManager);
        if (!gpsAvailable) {
            Logger.log("initGpsListeners: does not found gps provider");
            return;
        }

        // request assisted GPS data injection
        try {
            // The result of the extra command is only logged; a failure here must not keep init
            // from starting the chosen mode.
            Logger.log("using agps: " + locationManager.sendExtraCommand("gps", "force_xtra_injection", null));
        } catch (Exception e) {
            // intentionally blank
        }

        if (cfg == Config.LocateMode.HIGH_ACCURATE) {
            startContinuousUpdates();
        } else if (cfg == Config.LocateMode.SAVE_GPS_POWER) {
            requestSingleUpdate();
        }
    }

    private void stopSingleUpdate() {
        if (!gpsAvailable) {
            return;
        }

        try {
            locationManager.removeUpdates(singleUpdateListener);
            singleUpdateListener.setRequesting(false);
        } catch (Throwable e) {
            Logger.log("remove single GPS exception, " + e.getMessage());
        }
    }

    /**
     * Posts the next single request requestLeadMs before the scan is due. For example, a 10 000 ms
     * interval posts it after 6 000 ms, which leaves about 4 s for a fix. With no handler nothing
     * is scheduled.
     */
    public void scheduleSingleRequest(long scanInterval) {
        if (handler != null) {
            handler.postDelayed(requestSingleTask, (scanInterval - requestLeadMs));
        }
    }

    /**
     * Skipped when GPS is absent or a request is already pending. On success the 8 s timeout is
     * posted; on failure handleError reports the cause to the callback.
     */
    private void requestSingleUpdate() {
        if (!gpsAvailable) {
            return;
        }

        if (singleUpdateListener.getRequesting()) {
            return; // 已经请求了
        }

        try {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                    singleUpdateListener, Looper.myLooper());
            singleUpdateListener.setRequesting(true);
            if (handler != null) {
                handler.postDelayed(stopSingleTask, singleUpdateTimeout);
            }
        } catch(Throwable e) {
            handleError(e);
        }
    }

    /**
     * Asks for a fix every 1 s with no minimum distance, then adds the status listener. If the
     * first call throws, the status listener is not added and handleError reports it.
     */
    private void startContinuousUpdates() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000L, 0.0F, locationListener, Looper.myLooper());
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    /**
     * destroy runs first so no listener or task from the previous setup survives. It also clears
     * the callback, which must be set again afterwards.
     */
    public void restart(Context context, Config.LocateMode cfg, Handler handler) {
        destroy();
        init(context, cfg, handler);
    }

    /**
     * Sends the callback 512 for a SecurityException and 1024 for anything else. 1024 is the same
     * code onProviderStatus sends when the provider goes out of service.
     */
    private void handleError(Throwable e) {
        Logger.log("initGpsListeners exception, " + e.getMessage());

        int status = 1024;
        if (e instanceof SecurityException) {
            status = 512; // 安全设置不允许获取Gps支持
        }

        if (callback != null) {
            callback.onStatusUpdate(LocationManager.GPS_PROVIDER, status);
        }
    }

    private void cancelSingleTimeout() {
        if (handler != null) {
            handler.removeCallbacks(stopSingleTask);
        }
    }

    /**
     * Acts only on the GPS provider. Out-of-service and available reach the callback as 1024 and
     * 768; temporarily unavailable is only logged.
     */
    private void onProviderStatus(String provider, int status, Bundle extras) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    if (callback != null) {
                        callback.onStatusUpdate(LocationManager.GPS_PROVIDER, 1024);
                    }
                    Logger.log("gps provider out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Logger.log("gps provider temporarily unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    if (callback != null) {
                        callback.onStatusUpdate(LocationManager.GPS_PROVIDER, 768);
                    }
                    Logger.log("gps provider available");
                    break;
            }
        }
    }

    /**
     * Shared by both listeners, and lastStatusTime is refreshed even for a fix that is later
     * rejected. The mock flag is recorded through DeviceUtil before the mock check, so it reflects
     * the latest fix whether or not that fix is kept.
     */
    private void handleLocation(Location loc) {
        lastStatusTime = DeviceUtil.elapsedRealtime();

        if (!DeviceUtil.isValidLocation(loc)) {
            return;
        }

        boolean mock = DeviceUtil.isMockLocation(loc);
        DeviceUtil.setMockFlag(mock);
        if (mock && !MockConfig.allowMock) {
            Logger.log("on gps callback, mock loc and disable mock!");
            return;
        }

        long now = System.currentTimeMillis();
        // 避免打点太多，15s打一次
        if (now - lastLogTime > 15000L) {
            Logger.log("-onLocationChanged-: type gps, location: " + loc.getLongitude() + ","
                    + loc.getLatitude() + ", " + loc.getSpeed() + ", " + loc.getBearing());
            lastLogTime = now;
        }
        this.lastLocation = loc;
        // Uses the wall clock because isLocationValid compares against System.currentTimeMillis;
        // the same value is persisted below.
        this.lastLocationTimestamp = System.currentTimeMillis();

        // persist the latest GPS location time
        SettingsManager.getInstance(context).saveLastGpsTime(this.lastLocationTimestamp);
    }

    private void onGpsEvent(int event) {
        // 如果GPS Provider 被禁用，则忽略掉GPS Event
        if (locationManager == null) {
            return;
        }

        // If isProviderEnabled throws, enabled stays false and the event is ignored.
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable e) {
        }

        if (!enabled) {
            return;
        }

        switch(event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger.log("gps event first fix");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                // Satellites are scanned at most once per 10 s.
                if (!hasRecentSatelliteScan()) {
                    try {
                        // The scan time is stamped before the status is read, so a scan that
                        // throws still blocks the next one for 10 s.
                        this.lastSatelliteScanTime = DeviceUtil.elapsedRealtime();
                        this.satelliteSnrSum = 0;
                        gpsStatus = locationManager.getGpsStatus(null);

                        int maxSatellites = gpsStatus.getMaxSatellites();
                        Iterator<GpsSatellite> iter = gpsStatus.getSatellites().iterator();
                        int fixSatelliteCount = 0;
                        this.satelliteCount = 0;
                        // Sums the SNR of the satellites visited and counts those used in the fix.
                        // The total sum, not an average, is logged as the level.
                        while (iter.hasNext() && satelliteCount <= maxSatellites) {
                            GpsSatellite satellite = iter.next();
                            satelliteSnrSum += satellite.getSnr();
                            satelliteCount++;
                            if (satellite.usedInFix()) {
                                fixSatelliteCount++;
                            }
                        }

                        String info = "gps satellite number:(" + fixSatelliteCount + ")/"
                                + satelliteCount + " level:" + satelliteSnrSum;
                        Logger.log(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } break;
            case GpsStatus.GPS_EVENT_STARTED:
                Logger.log("gps event started");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                Logger.log("gps event stopped");
                break;
        }

    }

    /**
     * Zero means no scan yet. Otherwise, a scan at 40 000 ms elapsed blocks events up to 49 999
     * and allows one at 50 000.
     */
    private boolean hasRecentSatelliteScan() {
        if (this.lastSatelliteScanTime == 0) {
            return false;
        }

        long timeDelta = DeviceUtil.elapsedRealtime() - this.lastSatelliteScanTime;
        final long TEN_SECONDS = 10000L;
        if (timeDelta < TEN_SECONDS) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing if init never set a manager. Removal errors are only logged and the fields are
     * cleared anyway; without a handler, scheduleSingleRequest does nothing until init runs again.
     */
    public void destroy() {
        if (context == null || locationManager == null) {
            return;
        }

        try {
            unregisterListeners();

            stopAll();

        } catch(Throwable e) {
            Logger.log("destroy exception, " + e.getMessage());
        }

        lastLocation = null;
        locationManager = null;
        callback = null;
        handler = null;
    }

    /**
     * Removes the pending single request and drops both queued tasks while the handler is still
     * set, so nothing from single mode runs after destroy.
     */
    private void stopAll() {
        stopSingleUpdate();

        cancelSingleRequest();

        cancelSingleTimeout();
    }

    private void unregisterListeners() {
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
    }

    private void cancelSingleRequest() {
        if (handler != null) {
            handler.removeCallbacks(requestSingleTask);
        }
    }

    /**
     * A fix counts only if it is valid and younger than timeout on the wall clock; with the 30 s
     * timeout, a fix stamped at t is accepted until t + 29 999 ms. A stale fix is also cleared.
     * With mocking disallowed, the device mock setting or a mock-flagged fix returns false but
     * leaves the fix cached.
     */
    public boolean isLocationValid() {
        // check null first
        if (!DeviceUtil.isValidLocation(lastLocation)) {
            return false;
        }

        boolean isValid = System.currentTimeMillis() - lastLocationTimestamp < timeout;
        if (!isValid) {
            lastLocation = null;
        }

        if (isValid) {
            if (MockConfig.allowMock) {
                // 允许mock
                return true;
            }

            // 如果禁用mock，那么再判断是否被mock
            if (DeviceUtil.isMockGpsEnabled(context)) {
                Logger.log("Mock GPS switch is ON, SDK ignore GPS");
                return false;
            }

            if (DeviceUtil.isMockLocation(lastLocation)) {
                Logger.log("Mock GPS location tested, SDK ignore GPS");
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setCallback(LocatorCallback callback) {
        this.callback = callback;
    }

    public long getLastStatusTime() {
        return lastStatusTime;
    }
}
