package com.didichuxing.bigdata.dp.locsdk;

public class Config {
    /**
     * HIGH_ACCURATE: continuous 1 s GPS updates; SAVE_GPS_POWER: single requests.
     */
    public enum LocateMode {
        HIGH_ACCURATE, SAVE_GPS_POWER
    }
}
