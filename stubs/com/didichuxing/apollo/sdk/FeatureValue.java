// Stand-in for the Apollo feature-toggle SDK's FeatureValue: a toggle's state and parameters.
package com.didichuxing.apollo.sdk;

import org.json.JSONObject;

public final class FeatureValue {
    private final boolean allowed;
    private final FeatureParams params;

    FeatureValue(boolean allowed, JSONObject params) {
        this.allowed = allowed;
        this.params = new FeatureParams(params);
    }

    public boolean isAllowed() {
        return allowed;
    }

    public FeatureParams getParams() {
        return params;
    }
}
