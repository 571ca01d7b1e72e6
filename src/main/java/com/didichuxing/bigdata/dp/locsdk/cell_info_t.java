package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 主小区信息
 */
class cell_info_t implements Serializable {

	long mcc; // mobile country code 国家码
	long mnc_sid; // mobile network code 网络码
	long lac_nid; // mobile network location area code 网络位置区
	long cellid_bsid; // cell id / base station id 小区号
	long rssi; // 信号强度
	long type; // 网络类型
	double lat_cdma;
	double lon_cdma;
	List<neigh_cell_t> neighcells = new ArrayList<neigh_cell_t>(); // 邻小区集合

	String toJson() {
		String json = "[";
		// A null or empty neighcells list still gives an empty array "[]", so the neighcells key
		// is always present.
		if (neighcells != null && neighcells.size() > 0) {
			for (int i = 0; i < neighcells.size(); i++) {
				if(i != 0)
					json += ",";
				json += neighcells.get(i).toJson();
			}
		}
		json += "]";
		// lat_cdma and lon_cdma are not written; the long fields go out unquoted as JSON numbers.
		json = "{\"mcc\":" + mcc + ",\"mnc_sid\":" + mnc_sid
				+ ",\"lac_nid\":" + lac_nid + ",\"cellid_bsid\":"
				+ cellid_bsid + ",\"rssi\":" + rssi + ",\"type\":" + type 
				+ ",\"neighcells\":" + json + "}";

		return json;
	}
}
