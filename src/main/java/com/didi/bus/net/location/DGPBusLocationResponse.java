/*
 * Picks data out of a parsed bus location response. findLocation scans the entry list for the one
 * matching both a line id and a stop id. findNearestBus takes such an entry and returns the bus
 * just at or before the target stop's order.
 */
package com.didi.bus.net.location;

import android.text.TextUtils;

import java.util.ArrayList;

public class DGPBusLocationResponse extends DGPBusLocationResponseRaw {

    /**
     * 获取指定线路和站点的位置
     **/
    public DGPBusLocation findLocation(String lineId, String stopId) {

        // Empty or null ids can match nothing, so return before touching the list.
        if (TextUtils.isEmpty(lineId) || TextUtils.isEmpty(stopId)) {
            return null;
        }

        ArrayList<DGPBusLocation> locations = getLocations();
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        for (DGPBusLocation location : locations) {
            if (location != null && location.line != null && lineId.equals(location.line.getLineId()) && stopId.equals(location.stopId)) {
                return location;
            }
        }
        return null;
    }


    /**
     * 取车辆序号不超过当前站序号的最后一辆车
     */
    public static DGPLocationBus findNearestBus(DGPBusLocation location) {
        if (location == null) {
            return null;
        }
        ArrayList<DGPLocationBus> buses = location.buses;
        if (buses == null || buses.isEmpty()) {
            return null;
        }
        // The 0.001 margin lets a bus whose float order equals the stop order count as not past
        // it; e.g. stop 5 with bus orders 2.5, 4.0, 5.0, 6.2 breaks at 6.2 (i = 3) and returns the
        // 5.0 bus.
        float index = location.index + 0.001F;
        int i = 0;
        for (; i < buses.size(); i++) {
            DGPLocationBus tBus = buses.get(i);
            if (tBus.getIndex() > index) {
                break;
            }
        }

        int current = i - 1;
        int start = current;

        // The start - current < 1 bound lets this run once, so only the bus at i - 1 is checked;
        // if the first bus is already past the stop, current is -1 and null comes back.
        for (; current >= 0 && start - current < 1; current--) {
            DGPLocationBus rBus = buses.get(current);
            if (rBus != null) {
                return rBus;
            }
        }
        return null;
    }
}
