/*
 * Registers an ActivityTracker with ActivityCollector and then starts Lifecycle for the given
 * Application.
 */
package com.didichuxing.omega.sdk.analysis;

import android.app.Application;

import com.didichuxing.omega.sdk.common.backend.ActivityCollector;

public class AppBootstrap {

    public static void init(Application application) {
        ActivityCollector.addListener(new ActivityTracker());
        Lifecycle.init(application);
    }
}
