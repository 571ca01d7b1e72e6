/*
 * Contract for an engine that resolves a ResolveRequest into a LocationResult, configured through
 * setters and ended by stop.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.os.Handler;

interface LocationEngine {
    LocationResult resolve(ResolveRequest request);

    void setInterval(long interval);

    void setHandler(Handler handler);

    void setCallback(LocatorCallback callback);

    void removeCallback(LocatorCallback callback);

    void stop();

    void appendInfo(StringBuilder sb);
}
