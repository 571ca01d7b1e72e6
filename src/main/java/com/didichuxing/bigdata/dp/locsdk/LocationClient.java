/*
 * Keeps one process-wide client. Its listener map, engine reference and poll loop are touched only
 * on the main thread, and calls from other threads are posted there. Fixes arrive in two ways:
 * GpsProvider or the engine pushes them through callback, and pollTask pulls them, preferring a
 * valid GPS fix and otherwise asking the engine. Both paths update lastResult and pass through the
 * same notify throttle. start and stopAll bracket the engine's life, and a null engine means the
 * client is idle.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK. The first listener starts GpsProvider and CompositeLocator on the main
 * looper; the client then resolves a fix at the shortest interval of the registered options and
 * delivers it (or the error) to every listener. Removing the last listener stops everything.
 */
public class LocationClient {
    private static LocationClient instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered, so listeners are called in registration order; registering a listener
     * again only replaces its option.
     */
    private final Map<LocationListener, DIDILocationUpdateOption> listeners = new LinkedHashMap<>();
    private CompositeLocator engine;
    /**
     * Volatile because getLastLocation may be called from any thread.
     */
    private volatile LocationResult lastResult;
    /**
     * -1 means nothing has been delivered since the last stop, so the next fix always goes out.
     */
    private long lastNotifyTime = -1;
    private String appId;
    private String appVersion;

    private final LocatorCallback callback = new LocatorCallback() {
        @Override
        public void onLocationUpdate(LocationResult result, int errNo) {
            // Null pushed fixes are ignored and errNo is unused here; errors reach listeners only
            // from the poll.
            if (result != null) {
                lastResult = result;
                notifyLocation(result);
            }
        }

        @Override
        public void onStatusUpdate(String provider, int status) {
            for (LocationListener l : snapshot()) {
                l.onStatusUpdate(provider, status, null);
            }
        }
    };

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            ResolveRequest request = new ResolveRequest();
            GpsProvider gps = GpsProvider.getInstance();
            // A GPS fix that LocationResult.create rejects also yields null and is reported as an
            // error with the request's code, without trying the engine.
            LocationResult result = gps.isLocationValid()
                    ? LocationResult.create(gps.getLastLocation(), ETraceSource.gps, 0)
                    : engine.resolve(request);
            if (result != null) {
                lastResult = result;
                notifyLocation(result);
            } else {
                for (LocationListener l : snapshot()) {
                    l.onLocationError(request.getErrorCode(), request);
                }
            }
            // a listener may have removed itself (and re-registered) during delivery
            handler.removeCallbacks(this);
            // If the last listener was removed during delivery, stopAll has cleared the engine and
            // the loop ends; interval() is recomputed each round, so new options take effect on
            // the next post.
            if (engine != null) {
                handler.postDelayed(this, interval());
            }
        }
    };

    private LocationClient(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Holds the application context, so an activity passed in is not retained.
     */
    public static synchronized LocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClient(context.getApplicationContext());
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public DIDILocationUpdateOption getDefaultUpdateOption() {
        return new DIDILocationUpdateOption();
    }

    public void requestLocationUpdates(final LocationListener listener, final DIDILocationUpdateOption option) {
        if (listener == null) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                // Only the first registration starts the engine; later ones just add or replace an
                // option.
                listeners.put(listener, option);
                if (engine == null) {
                    start();
                }
            }
        });
    }

    public void removeLocationUpdates(final LocationListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
                // Removing an unknown listener while none are registered also reaches stopAll,
                // which then finds no engine and only resets the loop state.
                if (listeners.isEmpty()) {
                    stopAll(LocationClient.this);
                }
            }
        });
    }

    /**
     * The last fix resolved or pushed, even after updates stopped; null before the first.
     */
    public LocationResult getLastLocation() {
        return lastResult;
    }

    private void start() {
        // GpsProvider first: its init tells DeviceUtil whether a GPS provider exists, which
        // CompositeLocator.setHandler reads.
        GpsProvider gps = GpsProvider.getInstance();
        gps.setCallback(callback);
        gps.init(appContext, Config.LocateMode.HIGH_ACCURATE, handler);

        engine = new CompositeLocator(appContext);
        engine.setCallback(callback);
        // The engine gets the shortest interval among the options registered at this moment.
        engine.setInterval(interval());
        engine.setHandler(handler);
        handler.post(pollTask);
    }

    /**
     * Keeps lastResult, so getLastLocation still answers after stop; GpsProvider is destroyed only
     * when an engine was running, pairing with the one init in start.
     */
    private static void stopAll(LocationClient client) {
        client.listeners.clear();
        client.handler.removeCallbacks(client.pollTask);
        client.lastNotifyTime = -1;
        if (client.engine != null) {
            client.engine.stop();
            client.engine = null;
            GpsProvider.getInstance().destroy();
        }
    }

    private void notifyLocation(LocationResult result) {
        long now = DeviceUtil.elapsedRealtime();
        // Example: with a shortest interval of 3000 ms and a rate r, a fix arriving less than
        // 3000·r ms after the last delivered one is not passed to listeners, though the caller has
        // already stored it in lastResult.
        if (lastNotifyTime >= 0 && now - lastNotifyTime < interval() * IntervalConfig.getDirectNotifyIntervalRate()) {
            return;
        }
        lastNotifyTime = now;
        for (LocationListener l : snapshot()) {
            l.onLocationChanged(result);
        }
    }

    /**
     * NORMAL (3000) and LOW_FREQUENCY (9000) together give 3000; with no listeners the result is
     * Long.MAX_VALUE.
     */
    private long interval() {
        long min = Long.MAX_VALUE;
        for (DIDILocationUpdateOption option : listeners.values()) {
            min = Math.min(min, option.getInterval().getInterval());
        }
        return min;
    }

    /**
     * A copy, so a listener may remove itself or others while being called without breaking the
     * iteration.
     */
    private List<LocationListener> snapshot() {
        return new ArrayList<>(listeners.keySet());
    }

    private void run(Runnable task) {
        // On the main thread the task runs at once, so the change is visible when the call
        // returns; from another thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
