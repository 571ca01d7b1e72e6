/*
 * Holds one fix's longitude, latitude and confidence as package-visible fields.
 */
package com.didichuxing.bigdata.dp.locsdk;

/*
 * 一个定位结果（GCJ-02 坐标）
 */
class location_info_t {
    double lon_gcj;
    double lat_gcj;
    double confidence;
}
