/*
 * Holds the display fields of one recommended-stop row, filled by RealTimeItemConverter and read
 * by RealTimeItemView.bindData.
 */
package com.didi.bus.page.realtime.vm;

import com.didi.bus.page.realtime.eta.EtaCalculator;
import com.didi.bus.vmview.base.DGPBaseVM;

/**
 * Des：实时公交 - 首页推荐站点item
 */
public class RealTimeItemModel extends DGPBaseVM {

    public int distance;
    public String mLineName;
    public String mLineNameBGColor;
    public String mStartStopName;
    public String mEndStopName;
    public String mDepartureStopName;
    public EtaCalculator.Eta mETA;

    public RealTimeItemModel(Object object) {
        super(object);
    }

    /**
     * A zero or negative distance counts as unknown and yields an empty suffix; 152 yields
     * "(距您152m)".
     */
    public String getDistanceText() {
        if (distance <= 0) {
            return "";
        }
        return "(距您" + distance + "m)";
    }
}
