/*
 * Plain holder for one arrival: a time, an accuracy value and an optional label.
 */
package com.didi.bus.page.realtime.eta.arrival;

public class Arrival {
	public int time;
	
	public int accuracy;
	public String label;
	
	public Arrival(int time, int accuracy, String label) {
		this.time = time;
		this.accuracy = accuracy;
		this.label = label;
	}
}
