/*
 * Holds the first_stop schedule block: an interval read from the internal_time key, a type code
 * and the departure time kept as a raw string.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGPLocationSchedule4RealTime implements Serializable {

    @SerializedName("internal_time")
    public int intervalTime;

    @SerializedName("type")
    public int type;

    /**
     * 始发站出发时间
     */
    @SerializedName("depart_time")
    public String departTime;
}
