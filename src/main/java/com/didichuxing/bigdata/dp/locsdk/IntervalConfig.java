/*
 * Reads the rate from the feature toggle locsdk_direct_notify_interval_rate, falling back to 0.95
 * when the toggle is missing or not allowed.
 */
package com.didichuxing.bigdata.dp.locsdk;

import com.didichuxing.apollo.sdk.FeatureValue;
import com.didichuxing.apollo.sdk.FeatureCenter;

public class IntervalConfig {

    private static IntervalConfig instance;
    private static String TOGGLE_TAG = "ddlocsdk_inner_toggle_demo";

    public static float getDirectNotifyIntervalRate() {
        final FeatureValue featureVal = FeatureCenter.getFeature("locsdk_direct_notify_interval_rate");//开关信息
        final float defaultVal = 0.95f;
        // An allowed toggle without a "rate" parameter also yields 0.95, passed as the parameter
        // default.
        if (featureVal != null && featureVal.isAllowed()) {
            return featureVal.getParams().getParam("rate", Float.valueOf(defaultVal)).floatValue();
        }
        return defaultVal;
    }
}
