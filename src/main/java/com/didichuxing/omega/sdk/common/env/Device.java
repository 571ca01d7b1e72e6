package com.didichuxing.omega.sdk.common.env;

import com.didichuxing.omega.sdk.common.Config;

public class Device {
    /**
     * The id set by Omega.setDeviceId, which keeps it in Config.deviceId.
     */
    public static String getDeviceId() {
        return Config.deviceId == null ? "" : Config.deviceId;
    }
}
