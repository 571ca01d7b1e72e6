/*
 * Base response that Gson fills with the raw list of location entries; getLocations hands back
 * that list itself, which may be null.
 */
package com.didi.bus.net.location;

import com.didi.bus.net.DGCBaseResponse;

import java.util.ArrayList;

class DGPBusLocationResponseRaw extends DGCBaseResponse {
    public ArrayList<DGPBusLocation> location; //地理位置列表

    /**
     * @return 获取地理位置列表
     */
    public ArrayList<DGPBusLocation> getLocations() {
        return location;
    }
}
