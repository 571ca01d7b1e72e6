/*
 * Turns a bus location payload into a display-ready Eta: text, color, a minute count, a formatted
 * time and an icon flag. buildEta is the entry point and picks a branch from the realtime flag and
 * the line state. For non-realtime lines in state 0 it calls buildEtaContent, which returns either
 * a fallback string or a list of Arrival objects. toMinutes and formatEta turn a second count into
 * whole minutes and a localized hour/minute string. No state is kept between calls.
 */
package com.didi.bus.page.realtime.eta;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.bus.R;
import com.didi.bus.net.location.DGPBusLocation;
import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.net.location.DGPLocationBus;
import com.didi.bus.net.location.DGPLocationSchedule4NonRealTime;
import com.didi.bus.net.location.DGPLocationSchedule4NonRealTimeBus;
import com.didi.bus.page.realtime.eta.arrival.Arrival;
import com.didi.bus.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class EtaCalculator {
	
	/**
	 * Result holder; fields a branch does not set keep their defaults of 0, null or false.
	 */
	public static class Eta {
		public int color;
		public String text;
		boolean showIcon;
		public int minutes;
		public String etaTime;
		
		@Override
		public String toString() {
			return "Eta{" +
					"color=" + color +
					", text='" + text + '\'' +
					", showIcon=" + showIcon +
					", minutes=" + minutes +
					", etaTime='" + etaTime + '\'' +
					'}';
		}
	}
	
	/**
	 * Values under 60, including zero and negatives, give 1, so a bus due within a minute never
	 * shows 0. Larger values truncate, e.g. 150 gives 2.
	 */
	private static int toMinutes(int sec) {
		if (sec < 60) {
			return 1;
		}
		return sec / 60;
	}

	/**
	 * Returns either a String or a non-empty List of Arrival, and the caller tells them apart with
	 * instanceof. Type 1 gives the interval text, and type 2 with buses gives one Arrival per
	 * non-null bus. Anything else, including a list whose entries are all null, falls back to the
	 * interrupted-data text. Because the list is never empty, the caller's get(0) always finds an
	 * element.
	 */
	@NonNull
	private static Object buildEtaContent(DGPLocationSchedule4NonRealTime scheduleInfo) {
		if (scheduleInfo != null) {
			if (scheduleInfo.type == 1) {
				return scheduleInfo.intervalTime + "分钟/班";
			} else if (scheduleInfo.type == 2 && !CollectionUtil.isEmpty(scheduleInfo.buses)) {
				List<Arrival> arrivals = new ArrayList<>();
				for (DGPLocationSchedule4NonRealTimeBus itemBus : scheduleInfo.buses) {
					if (itemBus != null) {
						Arrival arrival = new Arrival(itemBus.time, itemBus.accuracy, null);
						arrivals.add(arrival);
					}
				}
				if (!arrivals.isEmpty()) {
					return arrivals;
				}
			}
		}
		return "实时数据中断";
	}
	
	/**
	 * A null location or line gives the muted no-data text. The other fields keep their defaults
	 * unless a branch sets them.
	 */
	public static Eta buildEta(Context context, DGPBusLocation location, boolean isRealTime) {
		Eta eta = new Eta();
		
		// Colors are resolved before the null check so that every branch, including the early
		// return, can use them.
		int colorMessage = context.getResources().getColor(R.color.dgc_color_blue_52);
		int colorMuted = context.getResources().getColor(R.color.dgc_color_gray_99_v5);
		int colorWarn = context.getResources().getColor(R.color.dgc_color_gray_33_v5);
		if (location == null || location.line == null) {
			eta.text = context.getString(R.string.dgp_eta_no_data);
			eta.color = colorMuted;
			return eta;
		}
		
		if (!isRealTime) {
			// For non-realtime lines, state 0 means the timetable is used; any other state shows
			// the line's own description.
			if (location.line.getState() == 0) {
				DGPLocationSchedule4NonRealTime scheduleInfo = location.schedule != null ? location.schedule.schedule4NonRealTime : null;
				Object etaContent = buildEtaContent(scheduleInfo);
				if (etaContent instanceof String) {
					eta.text = (String) etaContent;
					eta.color = colorWarn;
				} else {
					// Only the first arrival in the list is used for the minute count.
					eta.minutes = toMinutes(((List<Arrival>) etaContent).get(0).time);
					eta.text = "分钟";
					eta.color = colorMessage;
				}
			} else {
				eta.text = location.line.getDescription();
				eta.color = colorMuted;
			}
		} else {
			if (location.line.getState() == 0) {
				DGPLocationBus nearestBus = DGPBusLocationResponse.findNearestBus(location);
				if (nearestBus == null) {
					eta.text = "实时数据中断";
					eta.color = colorMuted;
					return eta;
				}
				String arrival = nearestBus.getArrival();
				// A non-empty arrival text from the bus takes precedence over the computed minutes
				// and always shows the icon.
				if (!TextUtils.isEmpty(arrival)) {
					eta.text = arrival;
					eta.color = colorMessage;
					eta.showIcon = true;
				} else {
					eta.minutes = toMinutes(nearestBus.getTime());
					eta.text = "分钟";
					eta.etaTime = formatEta(nearestBus.getTime(), context);
					eta.color = colorMessage;
					// The icon appears only when accuracy is zero or negative.
					eta.showIcon = nearestBus.getAccuracy() <= 0;
				}
			} else if (location.line.getState() == -1) {
				eta.text = context.getString(R.string.dgp_eta_waiting_departure);
				eta.color = colorMessage;
			} else {
				eta.text = location.line.getDescription();
				eta.color = colorMuted;
			}
		}
		return eta;
	}
	
	/**
	 * Builds on toMinutes, so 3720 gives 62 minutes and uses the hour-and-minute format with 1 and
	 * 2. 3600 gives 60 and uses the hour-only format with 1. Anything under 3600 uses the minute
	 * format.
	 */
	private static String formatEta(int time, Context context) {
		long minutes = toMinutes(time);
		if (minutes < 60) {
			return String.format(context.getString(R.string.dgp_time_format_min), minutes);
		}
		
		long remainMinutes = minutes % 60;
		if (remainMinutes == 0) {
			return String.format(context.getString(R.string.dgp_time_format_hour), minutes/60);
		}
		
		return String.format(context.getString(R.string.dgp_time_format_all), minutes/60, remainMinutes);
	}
}
