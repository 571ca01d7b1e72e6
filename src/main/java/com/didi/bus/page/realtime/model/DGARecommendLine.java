/*
 * Serializable Gson model of a recommended line, holding its name, ids, start and terminal stop
 * names, and a color string.
 */
package com.didi.bus.page.realtime.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGARecommendLine implements Serializable {
	@SerializedName("pair_id")
	private String pairId;
	
	@SerializedName("type")
	private int type;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("line_id")
	public String lineId;
	
	@SerializedName("start_station_name")
	public String startStopName;

	@SerializedName("terminal_station_name")
	public String destinationStopName;
	
	@SerializedName("realtime_available")
	public int realTimeAvailable;
	
	@SerializedName("color")
	public String color;
	
	/**
	 * Only the value 1 counts as realtime; 0 or any other number means not realtime.
	 */
	public boolean isRealTime() {
		return realTimeAvailable == 1;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
