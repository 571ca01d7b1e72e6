/*
 * Groups the two schedule blocks of a location entry: the JSON key first_stop fills
 * schedule4RealTime and current_stop fills schedule4NonRealTime.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 时刻表信息
 */
@Keep
public class DGPLocationSchedule implements Serializable {
    @SerializedName("first_stop")
    public DGPLocationSchedule4RealTime schedule4RealTime;
    @SerializedName("current_stop")
    public DGPLocationSchedule4NonRealTime schedule4NonRealTime;
}
