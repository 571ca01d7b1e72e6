/*
 * Checks the nearby list after a location fix: its rows and stop texts, the city label, a guide
 * that hides itself, the polling of arrival times, the stop of polling while paused, and opening a
 * line's detail page from a row. The system property transit.time sets the time of day the arrival
 * replies are computed for. setUp sets it to 12:00 and tearDown clears it, so later tests are not
 * affected.
 */
package com.didi.bus.page.realtime;

import static com.didi.bus.BusTestEnv.await;
import static com.didi.bus.BusTestEnv.fix;
import static com.didi.bus.BusTestEnv.idle;
import static com.didi.bus.BusTestEnv.text;
import static com.didi.bus.BusTestEnv.texts;
import static com.didi.bus.BusTestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.didi.bus.BusTestEnv;
import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.util.CommonPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import transit.TransitServer;

/** Nearby lines, live arrival times, line detail from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NearbyLinesTest {

    private ActivityController<DDGJMainActivity> controller;
    private DDGJMainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        BusTestEnv.reset("{}");
        CommonPrefs.getInstance().setPrivacyAccepted(true);
        System.setProperty("transit.time", "12:00");
        // The controller is kept so a test can pause and resume the activity.
        controller = BusTestEnv.startMain();
        activity = controller.get();
        list = activity.findViewById(R.id.real_time_recycler_view);
    }

    @After
    public void tearDown() {
        System.clearProperty("transit.time");
    }

    /**
     * Scans only the laid-out children and returns null when no row has that line name, for
     * example before the list fills.
     */
    private View row(String lineName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.line_name_tv).equals(lineName)) return list.getChildAt(i);
        }
        return null;
    }

    private void awaitEta(final String lineName, final String part) throws Exception {
        // The null check comes first, so the text is only read once the row exists.
        await(() -> row(lineName) != null && text(row(lineName), R.id.eat_tv).contains(part));
    }

    @Test
    public void fixShowsNearbyLinesWithCityAndGuide() throws Exception {
        // The loading animation is visible before any fix arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_view_loading).getVisibility());
        fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        await(() -> list.getChildCount() == 4);

        assertEquals("青禾市", text(activity.findViewById(android.R.id.content), R.id.location_city_tv));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gif_view_loading).getVisibility());
        String row = texts(row("1路"));
        // Each label in texts ends with "|", so these checks match whole labels, distance text
        // included.
        assertTrue(row, row.contains("西溪站|") && row.contains("火车东站|") && row.contains("人民广场(距您168m)|"));
        assertTrue(texts(row("23路")), texts(row("23路")).contains("人民广场南(距您132m)|"));

        View guide = activity.findViewById(R.id.dgp_transfer_list_header_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_view).getVisibility());
        // After 4 s of main-looper time the guide header is gone.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void arrivalTimesArePolledEvery30sUntilPause() throws Exception {
        fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        // 12:00: a live bus with its own arrival text, a live bus in minutes, an interval, the next
        // scheduled bus.
        awaitEta("1路", "即将到站");
        assertTrue(text(row("2路"), R.id.eat_tv).matches("\\d+分钟后到"));
        assertEquals("15分钟/班", text(row("23路"), R.id.eat_tv));
        assertTrue(text(row("K8路"), R.id.eat_tv).matches("\\d+分钟后到"));

        // Moving the time to 03:00 and advancing 30 s brings the next poll, which shows the night
        // texts.
        System.setProperty("transit.time", "03:00");
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        awaitEta("1路", "等待发车");
        awaitEta("23路", "首班 06:00 发车");

        // While paused, 61 s passes two poll periods. The sleep lets any background reply arrive
        // before idling, so a poll would show. Instead the 03:00 text remains.
        controller.pause();
        System.setProperty("transit.time", "12:00");
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        Thread.sleep(500);
        idle();
        assertEquals("等待发车", text(row("1路"), R.id.eat_tv));
        // Resuming starts polling again, and the 12:00 text returns.
        controller.resume();
        awaitEta("1路", "即将到站");
    }

    @Test
    public void rowOpensLineDetailPage() throws Exception {
        fix(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG);
        await(() -> row("2路") != null);
        row("2路").findViewById(R.id.real_time_item_root).performClick();
        idle();

        DGPWebFragment page = (DGPWebFragment) top(activity);
        assertNotNull(page);
        assertEquals("线路详情", text(page.getView(), R.id.dgp_title_bar_title));
        String url = shadowOf((WebView) page.getView().findViewById(R.id.dgp_web_view)).getLastLoadedUrl();
        // The detail address carries the line id, the city, an fid starting with "rec-" and the
        // fix latitude.
        assertTrue(url, url.startsWith("https://bus.example/realtime#") && url.contains("line_id=L002")
                && url.contains("city=1") && url.contains("fid=rec-") && url.contains("lat=" + TransitServer.SAMPLE_LAT));
    }
}
