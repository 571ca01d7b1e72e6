/*
 * Tests LocationHelper and the LocationClient it drives. Fixes are fed through Robolectric's
 * LocationManager shadow and, in one test, straight into the Play Services listener. One shared
 * listener collects fixes and errors in arrival order and unregisters itself on the first fix, so
 * a fix count that stays at one shows that updates stopped. setUp resets the SDK through
 * BusTestEnv and grants fine location. Time advances only through idle, so the amount passed to
 * each idle call decides which delayed SDK work has run before an assertion.
 */
package com.didi.bus.common.location;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.didi.bus.BusTestEnv;
import com.didi.bus.R;
import com.didi.bus.model.LatLng;
import com.didichuxing.bigdata.dp.locsdk.LocationClient;
import com.didichuxing.bigdata.dp.locsdk.LocationListener;
import com.didichuxing.bigdata.dp.locsdk.LocationResult;
import com.didichuxing.bigdata.dp.locsdk.ResolveRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The location SDK as the app calls it (LocationHelper -> LocationClient), fed through
 * Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private Application app;
    private LocationManager lm;
    /**
     * Appended in arrival order. assertLastError reads the newest error from the end of its list.
     */
    private final List<LocationResult> fixes = new ArrayList<>();
    private final List<ResolveRequest> errors = new ArrayList<>();

    // Like RealTimePresenter's listener, it removes itself on the first fix.
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(LocationResult result) {
            fixes.add(result);
            LocationHelper.removeLocationUpdates(this);
        }

        @Override
        public void onLocationError(int errNo, ResolveRequest request) {
            // Each error's number must match the code inside its request, so assertLastError only
            // needs to check the request.
            assertEquals(errNo, request.getErrorCode());
            errors.add(request);
        }

        @Override
        public void onStatusUpdate(String provider, int status, String extras) {
        }
    };

    @Before
    public void setUp() throws Exception {
        BusTestEnv.resetLocationSdk();
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests where the listener already removed itself on a
        // fix.
        LocationHelper.removeLocationUpdates(listener);
    }

    @Test
    public void gpsFixReachesListenerAndLastLocation() {
        LocationHelper.requestLocationUpdates(listener);
        // Runs work posted by the request before the first fix is fed.
        idle(0);
        feed(LocationManager.GPS_PROVIDER, 39.9, 116.4, false);
        idle(3000);

        assertEquals(1, fixes.size());
        assertEquals(39.9, fixes.get(0).getLatitude(), 1e-9);
        LatLng last = LocationHelper.getLastKnownLocation();
        assertEquals(116.4, last.longitude, 1e-9);
        assertEquals("gps", last.provider);
        // The accuracy is the 10f set by fix and is exposed on LatLng as accruacy.
        assertEquals(10f, last.accruacy, 0f);

        // the listener removed itself: updates stop and the GPS listener is unregistered
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // A fix fed after the listener removed itself does not arrive, so the count stays at 1.
        feed(LocationManager.GPS_PROVIDER, 40.0, 116.5, false);
        idle(10000);
        assertEquals(1, fixes.size());

        // the last fix stays, but is no longer effective after 30 s
        idle(30000);
        // The fix was fed 3000 + 10000 + 30000 = 43000 ms ago. getLastKnownLocation now returns
        // null, while getLastLocation still returns the stored fix.
        assertNull(LocationHelper.getLastKnownLocation());
        assertEquals(39.9, LocationHelper.getLastLocation().latitude, 1e-9);
    }

    @Test
    public void networkProviderServesWithoutGps() {
        // With the GPS provider removed, only the network provider can deliver the fix.
        shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
        LocationHelper.requestLocationUpdates(listener);
        idle(0);
        feed(LocationManager.NETWORK_PROVIDER, 31.2, 121.5, false);
        idle(0);

        assertEquals(1, fixes.size());
        assertEquals("network", fixes.get(0).getProvider());
        assertEquals(121.5, LocationHelper.getLastKnownLocation().longitude, 1e-9);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void errorsCarryCodeAndMessage() {
        // Denied permission reports error 101 and the permission message right after the request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.requestLocationUpdates(listener);
        idle(0);
        assertLastError(101, R.string.location_err_location_permission);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Disabled location, checked after 3 s, reports the same code and message as a missing
        // permission.
        shadowOf(lm).setLocationEnabled(false);
        idle(3000);
        assertLastError(101, R.string.location_err_location_permission);

        shadowOf(lm).setLocationEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network reports 301 with the network-connection message.
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(3000);
        assertLastError(301, R.string.location_err_network_connection);

        // A connected Wi-Fi network with no fix fed yields 1000 with the generic message, and no
        // fix ever reaches the listener.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        idle(3000);
        assertLastError(1000, R.string.location_err_others);
        assertTrue(fixes.isEmpty());
    }

    @Test
    public void mockFixesAreDropped() {
        LocationHelper.requestLocationUpdates(listener);
        idle(0);
        // A fix flagged as mock is dropped: it reaches no listener and is not stored as the last
        // location.
        feed(LocationManager.GPS_PROVIDER, 39.9, 116.4, true);
        idle(3000);
        assertTrue(fixes.isEmpty());
        assertNull(LocationHelper.getLastLocation());

        // with the mock-location setting on, a real-looking GPS fix is ignored too
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        feed(LocationManager.GPS_PROVIDER, 39.9, 116.4, false);
        idle(3000);
        assertTrue(fixes.isEmpty());
        // The ignored fix ends as error 1000 rather than as a fix.
        assertLastError(1000, R.string.location_err_others);
    }

    @Test
    public void playServicesFixReachesListenerUntilCallbackRemoved() throws Exception {
        LocationHelper.requestLocationUpdates(listener);
        idle(0);
        Object client = LocationClient.getInstance(app);
        Object engine = field(client, "engine");
        com.google.android.gms.location.LocationListener gms =
                (com.google.android.gms.location.LocationListener) field(field(engine, "gmsLocator"), "locationListener");
        call(engine, "removeCallback", field(client, "callback"));
        gms.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, false));
        assertTrue(fixes.isEmpty());

        call(engine, "setCallback", field(client, "callback"));
        gms.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, false));
        assertEquals(1, fixes.size());
    }

    /**
     * Looks only at fields declared on the runtime class itself, so an inherited field name throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Invokes every declared method with the given name, passing the one argument. Methods are not
     * matched by parameter types, and a name with no match does nothing.
     */
    private static void call(Object owner, String name, Object arg) throws Exception {
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(owner, arg);
            }
        }
    }

    private void assertLastError(int code, int message) {
        // Reads the newest recorded error. An empty list throws, which fails the test.
        ResolveRequest request = errors.get(errors.size() - 1);
        assertEquals(code, request.getErrorCode());
        assertEquals(app.getString(message), request.getErrorMessage());
    }

    private void feed(String provider, double lat, double lng, boolean mock) {
        shadowOf(lm).simulateLocation(fix(provider, lat, lng, mock));
    }

    /**
     * Sets both the wall-clock time and the elapsed realtime from the current clocks, so later
     * calls to idle age the fix. That aging is what the 30 s check in the first test measures.
     */
    private static Location fix(String provider, double lat, double lng, boolean mock) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(10f);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        loc.setMock(mock);
        return loc;
    }

    /**
     * Advances the main looper clock by ms and runs every task that falls due. With 0, only tasks
     * already due run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS);
    }
}
