/*
 * A timer drains the shared counters every hour and sends them as one record through ErrorLog.
 */
package com.didichuxing.omega.sdk.common.backend;

import com.didichuxing.omega.sdk.analysis.Counters;
import com.didichuxing.omega.sdk.common.record.ErrorLog;
import com.didichuxing.omega.sdk.common.record.Record;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every hour sends the drained counters as an "OMGHourly" record.
 */
public class HourlyReporter {
    private static final long HOUR_MS = 60 * 60 * 1000L;

    public static void scheduleHourlyReport() {
        // A daemon timer runs first one hour after scheduling and then at a fixed rate; each call
        // creates another timer.
        new Timer("OmegaHourly", true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Map<String, Object> counters = Counters.drainCounters();
                // When the drain is empty no record is sent, so quiet hours leave no record.
                if (!counters.isEmpty()) {
                    Record record = new Record("OMGHourly");
                    record.putAll(counters);
                    ErrorLog.send(record);
                }
            }
        }, HOUR_MS, HOUR_MS);
    }
}
