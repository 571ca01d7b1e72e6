/*
 * Holds the fixes a location service returned, in a list that starts empty.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.util.ArrayList;
import java.util.List;

/*
 * 定位服务返回的结果
 */
class LocationServiceResponse {
    List<location_info_t> locations = new ArrayList<>();
}
