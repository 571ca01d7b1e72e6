/*
 * Runs with OmegaTestApp as the Application, so Omega.init runs on fresh static state before each
 * test. The first test checks what init leaves behind: the crash handler, the upload service, the
 * two named threads, the battery receiver, counters fed by broadcasts and page views, and session
 * renewal after a long enough stay in the background. The second writes events through each public
 * entry point and reads the records file to check which were stored and in what order. The third
 * checks Sampler at rates 0 and 1.
 */
package com.didichuxing.omega.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.didichuxing.omega.sdk.analysis.Counters;
import com.didichuxing.omega.sdk.analysis.Sampler;
import com.didichuxing.omega.sdk.analysis.Session;
import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.record.Record;
import com.didichuxing.omega.sdk.crash.CrashHandler;
import com.didichuxing.omega.sdk.crash.UploadDumpService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Omega.init from DDGJApplication, and the record/track/discard/setter API. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = OmegaTestApp.class)
public class OmegaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartInitialisesOmega() {
        // The app's init callback (OmegaFrameworkListener) ran and set the issue version.
        assertEquals("1.0.2", Config.issueVersion);
        // OmegaTestApp installs its own handler before init, so finding a CrashHandler here shows
        // that init replaced it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Robolectric records started services in order; the first one must be UploadDumpService.
        assertEquals(UploadDumpService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Set<String> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            threads.add(t.getName());
        }
        // OmegaTestApp renames leftover threads with "-old", so these names can only match threads
        // started by this init; the thread list is printed if the check fails.
        assertTrue(threads.toString(), threads.contains("OmegaBackend") && threads.contains("OmegaHourly"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));

        // Idling the main looper delivers the queued broadcast and lifecycle callbacks before the
        // counters are read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // OmegaTestApp drained the counters before init, so each count of 1 comes from this test's
        // one broadcast and one page.
        Map<String, Object> counters = Counters.drainCounters();
        assertEquals(1, counters.get("screen_on"));
        assertEquals(1, counters.get("page_view"));

        // A session outlives a stay in the background shorter than the timeout, not a longer one.
        String session = Session.getSessionId();
        assertNotNull(session);
        // A quick background and foreground round trip stays within the default timeout, so the
        // session id is kept.
        page.pause().stop().restart().resume();
        assertEquals(session, Session.getSessionId());
        int timeout = Config.sessionTimeoutMs;
        // With a timeout of -1 any time in the background is too long, so the restart alone starts
        // a new session; the finally block restores the value for later tests.
        Config.sessionTimeoutMs = -1;
        try {
            page.pause().stop().restart();
        } finally {
            Config.sessionTimeoutMs = timeout;
        }
        assertNotEquals(session, Session.getSessionId());
    }

    @Test
    public void eventsAreStoredUnlessDiscardedOrBlank() throws Exception {
        Omega.trackEvent("omg_a");
        Omega.trackEventWithValue("omg_b", "v");
        Omega.recordEvent("omg_c", "w", Collections.<String, Object>singletonMap("k", 1));
        Omega.recordEventParams("omg_d", Collections.<String, Object>singletonMap("k", 2));
        // Discarding omg_x before tracking it keeps it out of the store.
        Omega.discardEvent("omg_x");
        Omega.trackEvent("omg_x");
        // The filter below would admit a blank id, so its absence from the expected list shows
        // blank ids are not stored.
        Omega.trackEvent(" ");
        Record record = new Record("omg_e");
        record.put("p", "q");
        Omega.sendRecord(record);

        List<String> ids = new ArrayList<>();
        List<JSONObject> stored = new ArrayList<>();
        // awaitRecords returns once omg_e is the last record; since storing is in order, every
        // earlier event should be there too.
        for (JSONObject r : OmegaTestApp.awaitRecords(app, "omg_e")) {
            if (r.getString("eventId").startsWith("omg_") || r.getString("eventId").trim().isEmpty()) {
                ids.add(r.getString("eventId"));
                stored.add(r);
            }
        }
        // Indexes 0 to 4 below follow this order: omg_a to omg_e.
        assertEquals("[omg_a, omg_b, omg_c, omg_d, omg_e]", ids.toString());
        assertEquals("v", stored.get(1).getString("value"));
        assertEquals("w", stored.get(2).getString("value"));
        assertEquals(1, stored.get(2).getJSONObject("attrs").getInt("k"));
        assertEquals(2, stored.get(3).getJSONObject("attrs").getInt("k"));
        assertEquals("q", stored.get(4).getJSONObject("attrs").getString("p"));

        // Init has run: a callback set now fires at once.
        int[] fired = {0};
        // The one-element array lets the lambda count calls; 1 means the callback ran at once
        // because init had already happened.
        Omega.setInitCallback(() -> fired[0]++);
        assertEquals(1, fired[0]);
    }

    @Test
    public void zeroRateSamplesNoKeyAndFullRateEvery() {
        // The keys' hashes with the device id have either sign.
        for (int i = 0; i < 20; i++) {
            // Rate 0 must never sample and rate 1 must always sample, whatever the hash of the
            // key.
            assertFalse(Sampler.isSampled("omg_" + i, 0f));
            assertTrue(Sampler.isSampled("omg_" + i, 1f));
        }
    }
}
