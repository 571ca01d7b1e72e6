package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 位置信息中的线路. state: 0 running, -1 waiting for departure, other values not running (the
 * description is then shown).
 */
@Keep
public class DGPLocationLine implements Serializable {
    @SerializedName("line_id")
    private String lineId;
    @SerializedName("state")
    private int state;
    @SerializedName("description")
    private String description;

    public String getLineId() {
        return lineId;
    }

    public int getState() {
        return state;
    }

    public String getDescription() {
        return description;
    }
}
