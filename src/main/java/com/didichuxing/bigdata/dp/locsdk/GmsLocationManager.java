/*
 * Wraps the Google Play services fused location provider. start builds a GoogleApiClient, and once
 * it connects, requestUpdates subscribes locationListener at the stored interval on the stored
 * looper. Each accepted fix goes to the optional callback and is cached with an elapsed-realtime
 * stamp, and getLastLocation serves that cache for up to 20 s. If the cache is empty and the
 * earlier subscription was refused with a SecurityException, getLastLocation retries the
 * subscription at most once per 15 s while location is enabled. stop unsubscribes, disconnects and
 * clears the state, so start must run again before updates resume.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GmsLocationManager {
    private GoogleApiClient gmsClient;
    private final Context context;
    private Looper looper;
    private long interval;

    private volatile Location lastLocation;
    private long lastLocationTime;
    private long lastLogTime;

    private LocationCallback callback;
    private boolean started = false;
    private boolean securityDenied = false;

    /**
     * Drops invalid fixes, and unless mocking is allowed also those LocationFilter rejects. The
     * callback runs before the cache is updated, so a callback that calls getLastLocation does not
     * yet see this fix.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!DeviceUtil.isValidLocation(location)) {
                return;
            }

            if (!MockConfig.allowMock) {
                if (LocationFilter.shouldFilter(context, location, true)) {
                    return;
                }
            }

            if (callback != null) {
                callback.onLocation(location);
            }

            lastLocation = location;
            // Uses the same DeviceUtil clock that getLastLocation uses for its 20 s age check.
            lastLocationTime = DeviceUtil.elapsedRealtime();

            // 增加15s间隔打点
            long now = System.currentTimeMillis();
            if (now - lastLogTime > 15000L) {
                Logger.log("callback gms location: " + location.getLongitude() + ","
                        + location.getLatitude() + ", " + location.getSpeed() + ", "
                        + location.getBearing());
                lastLogTime = now;
            }
        }
    };

    // for retry handler
    private long lastRequestTime;

    public GmsLocationManager(Context context) {
        this.context = context;
    }

    /**
     * Stores the interval and looper that requestUpdates reads once the client connects. With a
     * null context nothing happens and started stays false.
     */
    public void start(long interval, Looper looper) {
        if (context == null) {
            return;
        }

        this.interval = interval;
        this.looper = looper;
        this.started = true;

        gmsClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Updates are requested here rather than in start because the fused API
                        // needs a connected client.
                        requestUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
        gmsClient.connect();
    }

    /**
     * Records whether the subscription was refused with a SecurityException, the only failure
     * retryRequest acts on. Other exceptions are printed and leave securityDenied false, so they
     * are never retried.
     */
    private void requestUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(gmsClient,
                    createRequest(interval), locationListener, looper);
            securityDenied = false;
        } catch (SecurityException e) {
            securityDenied = true;
        } catch (Exception e) {
            securityDenied = false;
            e.printStackTrace();
        }
    }

    /**
     * Throttled by lastRequestTime to one attempt per 15 s of elapsed realtime. For example, after
     * an attempt at 100 000 ms a call at 110 000 does nothing and one at 115 001 retries. The
     * stamp moves even when location is disabled and no request is made.
     */
    private void retryRequest() {
        if (started && securityDenied && context != null) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastRequestTime > 15000L) {
                lastRequestTime = SystemClock.elapsedRealtime();
                if (DeviceUtil.isLocationEnabled(context)) {
                    requestUpdates();
                }
            }
        }
    }

    /**
     * Any interval at or above the low-frequency mode's interval is set to exactly that value. The
     * fastest interval is fixed at 1 s and the priority at high accuracy; the method is protected,
     * so a subclass may override it.
     */
    protected LocationRequest createRequest(long interval) {
        LocationRequest request = new LocationRequest();
        long lowFrequencyInterval = DIDILocationUpdateOption.IntervalMode.LOW_FREQUENCY.getInterval();
        if (interval >= lowFrequencyInterval) {
            interval = lowFrequencyInterval;
        }
        request.setInterval(interval);
        request.setFastestInterval(1000L);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * Clears the cache when the fix is invalid or more than 20 s old by elapsed realtime. For
     * example, a fix stored at 50 000 ms is returned up to 70 000 ms and null after that. A null
     * result also triggers retryRequest.
     */
    public Location getLastLocation() {
        // check last location valid
        if (!DeviceUtil.isValidLocation(lastLocation)) {
            lastLocation = null;
        } else {
            if (DeviceUtil.elapsedRealtime() - lastLocationTime
                    > 20000L) {
                lastLocation = null;
            }
        }

        if (lastLocation == null) {
            retryRequest();
        }
        return lastLocation;
    }

    public void stop() {
        // Only a connected client is unsubscribed; a client still connecting is released too, so
        // it never connects and requests updates. The fields below are reset either way.
        if (gmsClient != null) {
            if (gmsClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(gmsClient, locationListener);
            }
            gmsClient.disconnect();
            gmsClient = null;
        }

        lastLocationTime = 0;
        lastLocation = null;
        callback = null;
        interval = 0;
        looper = null;
        started = false;
    }

    /**
     * stop clears the callback, so it has to be set again after each restart.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives each fix that passed the validity and filter checks, on the looper given to start.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }
}
