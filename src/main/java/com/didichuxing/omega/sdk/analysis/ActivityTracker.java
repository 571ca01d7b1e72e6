package com.didichuxing.omega.sdk.analysis;

import android.app.Activity;
import android.os.Bundle;

import com.didichuxing.omega.sdk.common.backend.ActivityCollector;

/**
 * Tells Lifecycle when the app comes to the foreground (first started activity) and goes to the
 * background (last one stopped).
 */
class ActivityTracker implements ActivityCollector.ActivityListener {
    private int started;

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStarted(Activity activity) {
        if (started++ == 0) {
            Lifecycle.onForeground();
        }
    }

    @Override
    public void onResumed(Activity activity) {
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            Lifecycle.onBackground();
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
