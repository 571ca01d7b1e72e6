/*
 * Builds a CrashInfo from a random UUID with its dashes removed, the current session id or "" when
 * there is none, and the current time.
 */
package com.didichuxing.omega.sdk.common.record;

import com.didichuxing.omega.sdk.analysis.Session;

import java.util.UUID;

public class CrashInfoFactory {
    public static CrashInfo create() {
        String sessionId = Session.getSessionId();
        return new CrashInfo(UUID.randomUUID().toString().replace("-", ""),
                sessionId == null ? "" : sessionId, System.currentTimeMillis());
    }
}
