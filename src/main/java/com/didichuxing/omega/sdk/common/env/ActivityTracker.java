/*
 * Tracks which activities were on screen. After register hooks into ActivityCollector, each resume
 * appends a record that weakly holds the activity and its start time, and each pause stamps a stop
 * time on an open record. Records sit in a bounded queue sized from Config.queueCapacity at class
 * load. getLastActivity and dump read that queue to name the newest activity or to list every
 * visit.
 */
package com.didichuxing.omega.sdk.common.env;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.backend.ActivityCollector;
import com.didichuxing.omega.sdk.common.utils.BoundedLinkedQueue;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;

public class ActivityTracker {
    private static BoundedLinkedQueue<ActivityRecord> records
            = new BoundedLinkedQueue<ActivityRecord>(Config.queueCapacity);

    public static void register() {
        ActivityCollector.addListener(new ActivityCollector.ActivityListener() {
            @Override
            public void onCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onStarted(Activity activity) {
            }

            @Override
            public void onResumed(Activity activity) {
                recordStart(activity);
            }

            @Override
            public void onPaused(Activity activity) {
                recordStop(activity);
            }

            @Override
            public void onStopped(Activity activity) {
            }

            @Override
            public void onDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A new record is added on every resume, even for an activity already in the queue.
     */
    public static void recordStart(Activity activity) {
        ActivityRecord record = new ActivityRecord(activity);
        record.startTime = new Date();
        records.add(record);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void recordStop(Activity activity) {
        // Walks from newest to oldest through the run of records still lacking a stop time and
        // stops at the first closed one, so lastRecord ends as the oldest open record in that run.
        // Example: with A closed, B open and C open, the walk sees C, then B, breaks at A, and
        // stamps B.
        ActivityRecord lastRecord = null;
        Iterator iterator = records.descendingIterator();
        while (iterator.hasNext()) {
            ActivityRecord record = (ActivityRecord) iterator.next();
            if (record.stopTime != null) {
                break;
            }
            lastRecord = record;
        }

        // If the activity was collected, nothing is stamped and dump keeps showing the record as
        // open.
        if (lastRecord != null && lastRecord.get() != null) {
            lastRecord.stopTime = new Date();
        }
    }

    public static String getLastActivity() {
        ActivityRecord record = records.getLast();
        // Returns an empty string when there is no last record or its activity has been collected,
        // even though the name is still stored.
        if (record == null || record.get() == null) {
            return "";
        }
        return record.activityName;
    }

    public static String dump() {
        StringBuilder builder = new StringBuilder();
        for (ActivityRecord record : records) {
            if (record != null) {
                builder
                        .append(record.activityName)
                        .append(" ● ")
                        .append(StringUtils.formatDate(record.startTime))
                        .append(" ➜ ");
                if (record.stopTime == null) {
                    builder.append("... ✘\n");
                } else {
                    builder
                            .append(StringUtils.formatDate(record.stopTime))
                            .append(" ✔\n");
                }
            }
        }
        return builder.toString();
    }

    public static byte[] getBytes() {
        return new byte[0];
    }

    /**
     * Holds the activity weakly so tracking does not keep it alive; the name is captured up front
     * so it outlives the activity.
     */
    static class ActivityRecord extends WeakReference<Activity> {
        Date startTime;
        Date stopTime;
        String activityName;

        ActivityRecord(Activity activity) {
            super(activity);
            activityName = StringUtils.formatClassName(activity.getClass().getName());
        }
    }
}
