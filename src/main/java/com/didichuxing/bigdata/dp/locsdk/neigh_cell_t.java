/*
 * Serializable record of three long fields that toJson writes as a flat JSON object of numbers,
 * e.g. {"lac":1,"cid":2,"rssi":-80}.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;

class neigh_cell_t implements Serializable {
    long lac;
    long cid;
    long rssi;

    String toJson() {
        StringBuilder sb = new StringBuilder().append("{");
        sb.append("\"lac\":").append(lac).append(",");
        sb.append("\"cid\":").append(cid).append(",");
        sb.append("\"rssi\":").append(rssi);
        sb.append("}");
        return sb.toString();
    }
}
