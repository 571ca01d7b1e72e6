/*
 * Checks that TraceUtil events end up as records in the Omega backend set up by OmegaTestApp,
 * which @Config makes the test Application. awaitRecords waits until a record with the given event
 * id is stored. The tests then read the returned list as ending with that event, earlier traces
 * sitting just before it in call order.
 */
package com.didi.bus.frame.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.didi.bus.SplashActivity;
import com.didichuxing.omega.sdk.OmegaTestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Traces become records stored by the Omega backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OmegaTestApp.class)
public class TraceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenTraceIsStoredWithImeiAndChannel() throws Exception {
        // Grants the splash's permissions, gives the telephony shadow a device id, and puts a
        // CHANNEL entry into the app's metadata. Starting the splash then emits the screen trace
        // that should carry both values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "store7");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        Robolectric.buildActivity(SplashActivity.class).setup();

        List<JSONObject> records = OmegaTestApp.awaitRecords(app, "gale_p_t_dlapp_app_ck");
        // The newest record is the screen trace that awaitRecords waited for.
        JSONObject attrs = records.get(records.size() - 1).getJSONObject("attrs");
        assertEquals("860000000000001", attrs.getString("imei"));
        assertEquals("store7", attrs.getString("channel_id"));
    }

    @Test
    public void traceCarriesItsParamsAndOnlyPresentIds() throws Exception {
        TraceUtil.traceWithExtra("trace_extra", "num", 3);
        // An empty key yields a record whose attrs are empty, as the check on the middle record
        // shows.
        TraceUtil.traceWithExtra("trace_no_key", "", 4);
        Map<String, Object> params = new HashMap<>();
        params.put("page_name", "DDGJRealTimeFragment");
        params.put("ts", 1234L);
        TraceUtil.traceWithMap("trace_map", params);

        List<JSONObject> records = OmegaTestApp.awaitRecords(app, "trace_map");
        int n = records.size();
        // The three traces are read from the end of the list in call order: extra, empty-key, then
        // map.
        assertEquals("trace_extra", records.get(n - 3).getString("eventId"));
        assertEquals("{\"num\":3}", records.get(n - 3).getJSONObject("attrs").toString());
        assertEquals(0, records.get(n - 2).getJSONObject("attrs").length());
        JSONObject attrs = records.get(n - 1).getJSONObject("attrs");
        assertEquals("DDGJRealTimeFragment", attrs.getString("page_name"));
        assertEquals(1234L, attrs.getLong("ts"));
        // This test sets no device id and no channel, so neither attribute may be added to the map
        // trace.
        assertFalse(attrs.has("imei") || attrs.has("channel_id"));
    }
}
