/*
 * Holds one bus entry of the current_stop schedule block: its time and an accuracy value.
 */
package com.didi.bus.net.location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DGPLocationSchedule4NonRealTimeBus implements Serializable {
    @SerializedName("time")
    public int time;
    @SerializedName("accuracy")
    public int accuracy;
}
