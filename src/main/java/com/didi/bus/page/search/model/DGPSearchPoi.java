/*
 * Search result place, mapped by Gson from JSON keys; SearchAdapter shows it as a row, and
 * SearchHistoryConverter copies it to and from history, leaving distance behind.
 */
package com.didi.bus.page.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DGPSearchPoi implements Serializable {

    @SerializedName("city_id")
    public int cityId;

    @SerializedName("poi_id")
    public String poiId;

    @SerializedName("displayname")
    public String displayName = "";

    @SerializedName("address")
    public String address = "";

    @SerializedName("distance")
    public String distance;

    @SerializedName("location")
    public String lngLatStr;

    @SerializedName("poi_type")
    public int poiType;

    @SerializedName("raw_tag")
    public String mRawTag;
}
