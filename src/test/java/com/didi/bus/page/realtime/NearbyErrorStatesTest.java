/*
 * Steers the server, location and permissions, then checks which state the nearby page's error
 * view shows and what tapping it does. setUp only resets with empty toggles and accepts privacy.
 * Each test calls start itself, so conditions such as a stopped server, GPS off or denied
 * permissions are in place before the activity starts. tearDown brings the server up again, so a
 * test that stopped it does not leak into the next.
 */
package com.didi.bus.page.realtime;

import static com.didi.bus.BusTestEnv.await;
import static com.didi.bus.BusTestEnv.fix;
import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.text;
import static com.didi.bus.BusTestEnv.texts;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.didi.bus.BusTestEnv;
import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.didi.bus.page.search.DDGJSearchFragment;
import com.didi.bus.util.CommonPrefs;
import com.sun.net.httpserver.HttpServer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import transit.TransitServer;

/** Refresh and the error states of the nearby page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NearbyErrorStatesTest {

    private Application app;
    private DDGJMainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
    }

    @After
    public void tearDown() throws Exception {
        BusTestEnv.serverUp();
    }

    private void start() {
        activity = BusTestEnv.startMain().get();
    }

    /** What a finished pull gesture calls (the gesture's own scroller never settles on the paused looper). */
    private void pull() throws Exception {
        PtrFrameLayout layout = activity.findViewById(R.id.dgp_ptr_frame_layout);
        // Reads the private handler field by name. If the library renames the field, this throws
        // NoSuchFieldException.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(layout)).onRefreshBegin(layout);
    }

    private View errorView() {
        return activity.findViewById(R.id.real_time_error_view);
    }

    private void awaitError(final String part) throws Exception {
        // texts joins the view's texts, each followed by "|", so the part may span several labels.
        await(() -> texts(errorView()).contains(part));
    }

    @Test
    public void pullToRefreshRequestsAgainAndAFailureKeepsTheRows() throws Exception {
        start();
        fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        final RecyclerView list = activity.findViewById(R.id.real_time_recycler_view);
        // The sample point yields four rows.
        await(() -> list.getChildCount() == 4);

        // With the server stopped after the rows are shown, a failed refresh only toasts. The rows
        // stay and the error view stays hidden.
        BusTestEnv.serverDown();
        pull();
        await(() -> "网络异常，数据未更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getChildCount());
        assertEquals(View.GONE, errorView().getVisibility());
    }

    @Test
    public void networkFailureShowsRetryViewThatRetriesOnTap() throws Exception {
        BusTestEnv.serverDown();
        start();
        fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        // Even with a fix, the city label shows its failure text when the request fails.
        awaitError("请检查网络|点击刷新|");
        assertEquals("定位失败", text(activity.findViewById(android.R.id.content), R.id.location_city_tv));

        BusTestEnv.serverUp();
        // Tapping the container retries, and with the server back up the four rows appear.
        activity.findViewById(R.id.real_time_error_container).performClick();
        final RecyclerView list = activity.findViewById(R.id.real_time_recycler_view);
        await(() -> list.getChildCount() == 4);
        assertEquals(View.GONE, errorView().getVisibility());
    }

    @Test
    public void emptyReplyShowsRetryViewAndEndsTheLoading() throws Exception {
        BusTestEnv.serverDown();
        // Binds a second server on the port of bus.api.baseUrl, free now that the regular one is
        // down. It answers every path with 200, and length -1 means no body, giving an empty
        // reply.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("bus.api.baseUrl")).getPort()), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            start();
            fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
            awaitError("点击刷新");
            // The loading animation must be hidden, not left running, once the empty reply is
            // handled.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.gif_view_loading).getVisibility());
        } finally {
            // Stopped in finally so the port is free again for serverUp in tearDown.
            empty.stop(0);
        }
    }

    @Test
    public void aRetryAfterTenLocationFailuresRetriesAgain() throws Exception {
        start();
        // Forty seconds covers more than ten of those 3-second failures, with no fix given. The
        // retry below must start again and hide the error view within 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.SECONDS); // a failed fix every 3 s
        awaitError("点击刷新");
        activity.findViewById(R.id.real_time_error_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, errorView().getVisibility());
    }

    @Test
    public void pointOutsideTheCityShowsCityNotOpened() throws Exception {
        start();
        // A point outside the served city.
        fix(39.9, 116.4);
        awaitError("当前城市未开通");
        assertEquals("未开通城市", text(activity.findViewById(android.R.id.content), R.id.location_city_tv));
    }

    @Test
    public void noBusNearbyShowsSearchBoxThatOpensSearch() throws Exception {
        start();
        // A point inside the city with no stop near it.
        fix(30.30, 120.10);
        awaitError("附近暂无公交");
        activity.findViewById(R.id.real_time_error_search_box).performClick();
        idle();
        assertTrue(top(activity) instanceof DDGJSearchFragment);
    }

    @Test
    public void locationOffShowsGpsButtonThatOpensSettings() throws Exception {
        // GPS is switched off before start, so the page sees it from its first check.
        shadowOf(BusTestEnv.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        awaitError("请开启定位");
        activity.findViewById(R.id.real_time_gps_btn).performClick();
        // The GPS button starts an activity with the location-settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noLocationPermissionShowsItsTip() throws Exception {
        // Both location permissions are denied, so neither fine nor coarse location is available.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        awaitError("请打开定位权限");
    }
}
