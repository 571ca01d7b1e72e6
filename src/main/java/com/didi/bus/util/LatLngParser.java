/*
 * Parses coordinate text in which each point is "longitude,latitude" and points are separated by
 * semicolons. A malformed point is dropped instead of failing the whole parse.
 */
package com.didi.bus.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.didi.bus.model.LatLng;

import java.util.ArrayList;

public class LatLngParser {
    @NonNull
    public static ArrayList<LatLng> parseLatLngList(@Nullable String str) {
        ArrayList<LatLng> latLngList = new ArrayList<>();

        // Format: longitude, latitude
        if (TextUtils.isEmpty(str)) {
            return latLngList;
        }

        // Example: "116.3,39.9;bad;116.4,39.8" gives two points, because parseLatLng returns null
        // for the middle part.
        String[] lngLatArr = str.split(";");
        for (String lngLatStr : lngLatArr) {
            LatLng latLng = parseLatLng(lngLatStr);
            if (latLng != null) {
                latLngList.add(latLng);
            }
        }
        return latLngList;
    }

    @Nullable
    public static LatLng parseLatLng(@Nullable String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String[] lngLat = str.split(",");
        if (lngLat.length >= 2) {
            try {
                // LatLng takes latitude first, so the two parts are swapped. Parts after the
                // second are ignored, and a non-numeric part ends in the catch.
                return new LatLng(Double.valueOf(lngLat[1]), Double.valueOf(lngLat[0]));
            } catch (Exception ex) {
                // Format error.
                return null;
            }
        }

        return null;
    }
}
