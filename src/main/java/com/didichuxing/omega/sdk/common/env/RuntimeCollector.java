/*
 * Stamps Config.startTimeMs with wall-clock time; each call overwrites it.
 */
package com.didichuxing.omega.sdk.common.env;

import com.didichuxing.omega.sdk.common.Config;

public class RuntimeCollector {
    public static void prepare() {
        Config.startTimeMs = System.currentTimeMillis();
    }
}
