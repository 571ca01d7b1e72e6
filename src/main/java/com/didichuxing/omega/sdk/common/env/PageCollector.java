/*
 * Adds a listener to ActivityCollector whose only action is counting a page_view on each activity
 * resume.
 */
package com.didichuxing.omega.sdk.common.env;

import android.app.Activity;
import android.os.Bundle;

import com.didichuxing.omega.sdk.analysis.Counters;
import com.didichuxing.omega.sdk.common.backend.ActivityCollector;

/**
 * Counts page views (activity resumes).
 */
public class PageCollector {
    /**
     * Each call adds another listener, so calling it twice counts every resume twice; nothing is
     * counted until ActivityCollector.registerCallbacks has run.
     */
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
                // Returning from the background or from another activity counts again, not only
                // the first display.
                Counters.increment("page_view");
            }

            @Override
            public void onPaused(Activity activity) {
            }

            @Override
            public void onStopped(Activity activity) {
            }

            @Override
            public void onDestroyed(Activity activity) {
            }
        });
    }
}
