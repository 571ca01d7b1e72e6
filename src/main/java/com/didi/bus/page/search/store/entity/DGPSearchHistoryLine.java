/*
 * Line part of a history record, serialized by Gson under the snake_case names in its annotations.
 * Name, type and direction identify a line in the duplicate check, and cityId drives city
 * filtering.
 */
package com.didi.bus.page.search.store.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGPSearchHistoryLine implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;

    @SerializedName("city_id")
    public int cityId;

    @SerializedName("realtime_available")
    public int realTimeAvailable;

    @SerializedName("direction")
    public String direction;
}
