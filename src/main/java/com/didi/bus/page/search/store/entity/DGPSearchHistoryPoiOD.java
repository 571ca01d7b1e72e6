/*
 * Serializable place with an id, coordinates, address, city and a current-address flag. Each of
 * these fields is mapped to an explicit JSON name for Gson.
 */
package com.didi.bus.page.search.store.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGPSearchHistoryPoiOD implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("lng")
    public double lng;

    @SerializedName("lat")
    public double lat;

    @SerializedName("address")
    public String address;

    @SerializedName("city")
    public int cityId;

    @SerializedName("my_address")
    public boolean markAsMyCurrAddress;


    /**
     * This field has no SerializedName, so Gson uses the field name rawType as its key.
     */
    public String rawType;
}
