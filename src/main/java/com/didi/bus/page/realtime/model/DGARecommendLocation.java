/*
 * Pairs a recommended line with its departure stop and holds the Eta computed for display.
 */
package com.didi.bus.page.realtime.model;

import android.support.annotation.Keep;

import com.didi.bus.page.realtime.eta.EtaCalculator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGARecommendLocation implements Serializable {
	@SerializedName("line")
	public DGARecommendLine line;
	
	@SerializedName("departure_stop")
	public DGARecommendStop departureStop;
	
	/**
	 * Because it is transient, Java serialization and Gson's default settings both skip the
	 * computed Eta.
	 */
	public transient EtaCalculator.Eta eta;
}
