package com.didichuxing.omega.sdk.common;

public final class R {
    public static final class string {
        public static final int omegasdk_name = 0x7f0b00b1;
    }
}
