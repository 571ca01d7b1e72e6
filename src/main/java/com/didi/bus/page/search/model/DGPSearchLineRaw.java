/*
 * Fields of a search result line, mapped by Gson from the snake_case JSON keys; the class is
 * package-private, so other packages use it through DGPSearchLine.
 */
package com.didi.bus.page.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class DGPSearchLineRaw implements Serializable {

    @SerializedName("line_id")
    public String lineId;

    @SerializedName("name")
    public String name;

    @SerializedName("direction")
    public String direction;

    @SerializedName("type")
    public int type;

    @SerializedName("realtime_available")
    public int realTimeAvailable;
}
