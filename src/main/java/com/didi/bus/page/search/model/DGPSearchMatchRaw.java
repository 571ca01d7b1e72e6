/*
 * Raw search match: a type string plus its data kept as an unparsed JsonObject, read later by
 * DGPSearchMatch.parseData.
 */
package com.didi.bus.page.search.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class DGPSearchMatchRaw implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("data")
    public JsonObject data;
}
