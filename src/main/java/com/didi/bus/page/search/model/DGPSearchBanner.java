package com.didi.bus.page.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Banner suggestion: the name is the row title, the description its subtitle.
 */
public class DGPSearchBanner implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
}
