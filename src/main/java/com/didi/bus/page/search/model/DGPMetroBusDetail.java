/*
 * Transit line details that fromMetroBusDetail turns into a history line, joining the two station
 * names into its direction.
 */
package com.didi.bus.page.search.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DGPMetroBusDetail implements Serializable {

    // 线路id
    public String line_id;

    // 线路名称
    public String name;

    public int type;

    // 实时车辆信息开关
    public int realtime_available;

    // 该线路起点站名称
    public String starting_station;

    // 该线路终点站名称
    public String terminal_station;
}
