/*
 * Process-wide holder for the selected city's id and name, set and read through static accessors
 * without synchronization.
 */
package com.didi.bus.util;

public class CurrentCity {

    /**
     * Stays -1 until setCityId is called; the name starts as null.
     */
    private static int cityId = -1;
    private static String cityName;

    public static void setCityId(int id) {
        cityId = id;
    }

    public static int getCityId() {
        return cityId;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setCityName(String cityName) {
        CurrentCity.cityName = cityName;
    }
}
