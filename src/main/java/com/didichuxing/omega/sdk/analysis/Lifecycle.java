package com.didichuxing.omega.sdk.analysis;

import android.app.Application;

import com.didichuxing.omega.sdk.common.Config;

import java.util.UUID;

/**
 * Sessions: a new session id at start and when the app returns to the foreground after more than
 * Config.sessionTimeoutMs in the background.
 */
class Lifecycle {
    private static long backgroundTime;

    static void init(Application application) {
        newSession();
    }

    static void onForeground() {
        if (backgroundTime > 0 && System.currentTimeMillis() - backgroundTime > Config.sessionTimeoutMs) {
            newSession();
        }
        backgroundTime = 0;
    }

    static void onBackground() {
        backgroundTime = System.currentTimeMillis();
    }

    private static void newSession() {
        Session.sessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
