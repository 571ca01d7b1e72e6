package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;

class LocationFilter {
    /**
     * True when the fix must be dropped: it is a mock fix, or (when asked) the mock-location
     * setting is on.
     */
    static boolean shouldFilter(Context context, Location loc, boolean checkMockSetting) {
        return DeviceUtil.isMockLocation(loc)
                || (checkMockSetting && DeviceUtil.isMockGpsEnabled(context));
    }
}
