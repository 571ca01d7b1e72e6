/*
 * Holds the current session id statically, and volatile makes each thread read the latest write.
 */
package com.didichuxing.omega.sdk.analysis;

public class Session {

    static volatile String sessionId;

    private static long sessionStartTime;

    public static String getSessionId() {
        return sessionId;
    }
}
