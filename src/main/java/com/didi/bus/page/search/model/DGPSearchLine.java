/*
 * Adds a boolean view of the realtime flag: only the value 1 counts as available.
 */
package com.didi.bus.page.search.model;

public class DGPSearchLine extends DGPSearchLineRaw {

    public boolean isRealTimeAvailable() {
        return realTimeAvailable == 1;
    }
}
