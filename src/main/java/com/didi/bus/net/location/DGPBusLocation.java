/*
 * Holds one line-and-stop entry of a bus location response as Gson fills it: the line, its
 * schedule, the buses with their positions, and the stop it targets. toString packs the line state
 * and each bus's time into one short string.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地理位置
 */
@Keep
public class DGPBusLocation implements Serializable {

    @SerializedName("line")
    public DGPLocationLine line;       //线路
    @SerializedName("schedule")
    public DGPLocationSchedule schedule; // 时刻表
    @SerializedName("buses")
    public ArrayList<DGPLocationBus> buses; //车辆位置列表

    @SerializedName("target_id")
    public String stopId;               // 站点ID

    @SerializedName("target_order")
    public int index;                   // 站点序号

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Prints -100 as the state when no line came back, so a missing line never throws here;
        // e.g. state 2 with two buses gives {state=2&bus_0=120s&bus_1=300s}.
        builder.append("state=").append(line != null ? line.getState() : -100);
        if (buses != null && !buses.isEmpty()) {
            int i = 0;
            for (DGPLocationBus bus : buses) {
                builder.append("&bus_").append(i++).append("=").append(bus.getTime()).append("s");
            }
        }
        builder.append("}");
        return builder.toString();
    }
}
