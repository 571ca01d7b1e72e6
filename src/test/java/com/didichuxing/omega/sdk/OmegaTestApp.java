/*
 * Replaces DDGJApplication for OmegaTest: before onCreate hands over to Omega.init, it resets
 * Omega's statics by reflection, retires the old Omega threads, drains the counters and installs a
 * recording default exception handler. awaitRecords lets tests poll the records file that Omega's
 * backend writes.
 */
package com.didichuxing.omega.sdk;

import android.content.Context;

import com.didi.bus.DDGJApplication;
import com.didichuxing.omega.sdk.analysis.Counters;
import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.backend.ActivityCollector;
import com.didichuxing.omega.sdk.crash.CrashHandler;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own Application, started as if in a new process: Omega's statics outlive a Robolectric
 * test, so they are cleared before DDGJApplication.onCreate runs Omega.init. Uncaught exceptions
 * that Omega passes on land in {@link #passedOn}.
 */
public class OmegaTestApp extends DDGJApplication {
    /**
     * Static, so it outlives each Application; onCreate clears it.
     */
    public static final List<Throwable> passedOn = new ArrayList<>();

    @Override
    public void onCreate() {
        // Any failure to reach a field becomes an AssertionError, so the test fails as soon as the
        // Application is created.
        try {
            set(Omega.class, "appContext", null);
            set(CrashHandler.class, "instance", null);
            ((List<?>) field(ActivityCollector.class, "listeners").get(null)).clear();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Old threads are interrupted and renamed, so OmegaTest's name checks see only the threads
        // started by this init.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("OmegaBackend") || t.getName().equals("OmegaHourly")) {
                t.interrupt();
                t.setName(t.getName() + "-old");
            }
        }
        Counters.drainCounters();
        Config.issueVersion = null;
        passedOn.clear();
        // Set before super.onCreate so it is the default handler in place when Omega.init runs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        super.onCreate();
    }

    /** The stored records once one with lastEventId is there (the backend stores in order). */
    public static List<JSONObject> awaitRecords(Context context, String lastEventId) throws Exception {
        // The file holds one JSON record per line.
        File file = new File(context.getFilesDir(), "omega/records");
        List<JSONObject> records = new ArrayList<>();
        // Polls every 20 ms for up to 5 s, rereading the whole file each time; clearing the list
        // first avoids duplicates.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            records.clear();
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    records.add(new JSONObject(line));
                }
            }
            // An empty or missing file keeps the loop waiting; it returns only when the last
            // record has the wanted eventId.
            if (!records.isEmpty() && records.get(records.size() - 1).getString("eventId").equals(lastEventId)) {
                return records;
            }
        }
        // On timeout the message shows the records from the last read.
        throw new AssertionError("no record " + lastEventId + " in " + records);
    }

    /**
     * setAccessible lets the private static fields be read and written.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // The null receiver is used because every field set here is static.
        field(c, name).set(null, value);
    }
}
