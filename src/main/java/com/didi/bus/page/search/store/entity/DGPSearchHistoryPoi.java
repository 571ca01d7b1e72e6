/*
 * Place part of a history record, stored by Gson under the annotated names. The duplicate check
 * compares the display name, address and cityId.
 */
package com.didi.bus.page.search.store.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGPSearchHistoryPoi implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("address")
    public String address;

    @SerializedName("city_id")
    public int cityId;

    /**
     * The coordinates are kept as one string rather than as two numbers.
     */
    @SerializedName("lng_lat_str")
    public String lngLatStr;

    @SerializedName("poi_type")
    public int poiType;

    @SerializedName("raw_tag")
    public String rawTag;
}
