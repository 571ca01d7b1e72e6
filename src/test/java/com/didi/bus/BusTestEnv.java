package com.didi.bus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.bus.util.CurrentCity;
import com.didichuxing.bigdata.dp.locsdk.GpsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import transit.TransitServer;

/**
 * Shared set-up of the app's UI tests: one transit stand-in per JVM (BusApiClient reads its base URL
 * once), the app's process-wide state reset before each test, and the main screen's start.
 */
public final class BusTestEnv {

    private static TransitServer server;
    private static int port;

    static {
        try {
            server = TransitServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
    }

    private BusTestEnv() {
    }

    /** Resets the app's static state a new process would not have, grants the permissions, enables GPS. */
    public static Application reset(String toggles) throws Exception {
        // Other tests may have pointed BusApiClient elsewhere: rebuild it on this server.
        serverUp();
        System.setProperty("bus.api.baseUrl", "http://127.0.0.1:" + port);
        setStatic("com.didi.bus.net.BusApiClient", "instance", null);
        CurrentCity.setCityId(-1);
        CurrentCity.setCityName(null);
        setStatic("com.didi.bus.util.CommonPrefs", "instance", null);
        setStatic("com.didi.bus.util.appupgrade.UpgradeStore", "instance", null);
        setStatic("com.didi.sdk.util.ExitHelper", "lastPress", 0L);
        setStatic("com.didi.sdk.util.SystemUtil", "lastClickTime", 0L);
        resetLocationSdk();
        Field field = Class.forName("com.didi.sdk.util.SingletonHolder").getDeclaredField("INSTANCES");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();

        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "apollo_toggles.json"))) {
            out.write(toggles.getBytes("UTF-8"));
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = locationManager();
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    /** The location SDK as a new process has it: no client, no settings, no GPS fix. */
    public static void resetLocationSdk() throws Exception {
        GpsProvider.getInstance().destroy();
        setStatic("com.didichuxing.bigdata.dp.locsdk.LocationClient", "instance", null);
        setStatic("com.didichuxing.bigdata.dp.locsdk.SettingsManager", "instance", null);
    }

    /** The transit server stops answering (connections are refused) until {@link #serverUp()}. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    public static void serverUp() throws Exception {
        if (server == null) server = TransitServer.start(port);
    }

    public static ActivityController<DDGJMainActivity> startMain() {
        ActivityController<DDGJMainActivity> controller = Robolectric.buildActivity(DDGJMainActivity.class).setup();
        idle();
        return controller;
    }

    public static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        idle();
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds, at most 15 s real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The page on top of the container. */
    public static Fragment top(DDGJMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view, joined by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
