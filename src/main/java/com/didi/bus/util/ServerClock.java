/*
 * Records the offset, in seconds, between the device clock and a timestamp reported by the server.
 */
package com.didi.bus.util;

import java.text.SimpleDateFormat;

public class ServerClock {
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private static long timeOffset = 0;

    public static void syncServerTime(long serverTs) {
        long currTs = System.currentTimeMillis();
        // Milliseconds are converted to seconds so that currTs matches serverTs in the
        // subtraction.
        currTs = currTs / 1000;
        // A zero or negative server time leaves the previous offset in place. For example, device
        // 1000 s and server 990 s give an offset of 10.
        if (serverTs > 0) {
            timeOffset = currTs - serverTs;
        }
    }
}
