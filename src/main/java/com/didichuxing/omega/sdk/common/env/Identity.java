package com.didichuxing.omega.sdk.common.env;

/**
 * User and app ids set through Omega.
 */
public class Identity {
    private static volatile String userId;
    private static volatile String appId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
