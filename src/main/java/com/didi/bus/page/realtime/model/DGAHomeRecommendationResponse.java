/*
 * Gson model of the home recommendation response, carrying the recommended line/stop pairs
 * together with the city id, city name and an fid string.
 */
package com.didi.bus.page.realtime.model;

import android.support.annotation.Keep;

import com.didi.bus.net.DGCBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class DGAHomeRecommendationResponse extends DGCBaseResponse {
	/**
	 * The JSON key is location, but each element pairs a line with a stop.
	 */
	@SerializedName("location")
	public ArrayList<DGARecommendLocation> lines;
	
	@SerializedName("fid")
	public String fid;

	@SerializedName("city_name")
    public String mCityName;

    @SerializedName("city")
    public int mCityId;
}
