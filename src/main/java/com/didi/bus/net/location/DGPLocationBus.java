/*
 * Models one bus's position as Gson reads it from the location JSON: id, bus number, time,
 * distance, its order along the line, coordinates, heading and a trail string. splitLocationList
 * parses that trail into the coordinate list that getBusLatlngs returns, so it must run first.
 * Equality and hashing use only the bus id.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import com.didi.bus.model.LatLng;
import com.didi.bus.util.LatLngParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆地理位置
 */
@Keep
public class DGPLocationBus implements Serializable {
    @SerializedName("bus_id")
    private String busId;
    @SerializedName("time")
    private int time;
    @SerializedName("distance")
    private int distance;
    /**
     * Kept as a float, unlike the int stop order in DGPBusLocation, and compared against it in
     * findNearestBus.
     */
    @SerializedName("order")
    private float index;
    @SerializedName("lng")
    private double lng;
    @SerializedName("lat")
    private double lat;
    /**
     * Stays -1 when the JSON has no accuracy key, since Gson builds the object through its default
     * constructor and only overwrites keys that are present.
     */
    @SerializedName("accuracy")
    private int accuracy = -1;
    @SerializedName("sync_time")
    private int syncTime;
    @SerializedName("grid")
    private int busGrid;
    @SerializedName("trail")
    private String busTrail;
    @SerializedName("angle")
    private float busAngle;
    @SerializedName("arrival")
    private String arrival;
    @SerializedName("bus_no")
    private String busNo;

    /**
     * Transient, so neither Java serialization nor Gson carries it; it is null until
     * splitLocationList runs and is lost again after a serialize round trip.
     */
    private transient List<LatLng> busLatlngs;

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getIndex() {
        return index;
    }

    public void setIndex(float index) {
        this.index = index;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public int getBusGrid() {
        return busGrid;
    }

    public void setBusGrid(int busGrid) {
        this.busGrid = busGrid;
    }

    public String getBusTrail() {
        return busTrail;
    }

    public void setBusTrail(String busTrail) {
        this.busTrail = busTrail;
    }

    public float getBusAngle() {
        return busAngle;
    }

    public void setBusAngle(float busAngle) {
        this.busAngle = busAngle;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    /**
     * Replaces any earlier parsed list; call again after setBusTrail, since the list is not
     * refreshed on its own.
     */
    public void splitLocationList() {
        busLatlngs = LatLngParser.parseLatLngList(busTrail);
    }

    public List<LatLng> getBusLatlngs() {
        return busLatlngs;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DGPLocationBus that = (DGPLocationBus) o;
        // Two buses are equal when their ids match, including when both ids are null; hashCode
        // uses the same id so hash-based collections agree with this.
        return busId != null ? busId.equals(that.busId) : that.busId == null;

    }

    @Override
    public int hashCode() {
        return busId != null ? busId.hashCode() : 0;
    }
}
