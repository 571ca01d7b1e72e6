package com.didi.bus.page.realtime.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Departure stop of a recommended line; dist is in metres from the requested point.
 */
@Keep
public class DGARecommendStop implements Serializable {
	@SerializedName("stop_id")
	public String stopId;

	@SerializedName("name")
	public String name;

	@SerializedName("dist")
	public double dist;
}
