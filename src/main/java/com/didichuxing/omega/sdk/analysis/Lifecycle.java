package com.didichuxing.omega.sdk.analysis;

import android.app.Application;
import android.os.SystemClock;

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
        backgroundTime = SystemClock.elapsedRealtime();
    }

    static void onForeground() {
        if (SystemClock.elapsedRealtime() - backgroundTime > Config.sessionTimeoutMs) {
            newSession();
        }
    }

    static void onBackground() {
        backgroundTime = SystemClock.elapsedRealtime();
    }

    private static void newSession() {
        Session.sessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
