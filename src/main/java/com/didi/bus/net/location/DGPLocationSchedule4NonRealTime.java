/*
 * Holds the current_stop schedule block: an interval read from the internal_time key, a type code
 * and a list of per-bus times with accuracy.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 非实时信息
 */
@Keep
public class DGPLocationSchedule4NonRealTime implements Serializable {
    @SerializedName("internal_time")
    public int intervalTime;
    @SerializedName("type")
    public int type;
    @SerializedName("buses")
    public List<DGPLocationSchedule4NonRealTimeBus> buses;
}
