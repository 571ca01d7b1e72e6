/*
 * Sends analytics events through Omega. Each public method builds a Record for the event id and
 * merges in the commonParams attributes. It then adds the caller's data, sends the record and logs
 * the event at debug level. An empty or null event id returns before any record is built or sent.
 */
package com.didi.bus.frame.trace;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.didi.bus.util.BusLog;
import com.didi.bus.util.JsonUtil;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.omega.sdk.Omega;
import com.didichuxing.omega.sdk.common.record.Record;

import java.util.HashMap;
import java.util.Map;

public class TraceUtil {
    private static final Logger logger = BusLog.createLogger("DGCTraceUtil");

    public static void trace(@NonNull String eventId) {
        traceWithExtra(eventId, null, null);
    }

    public static void traceWithExtra(@NonNull String eventId, @Nullable String extraKey, @Nullable Object extraVal) {
        if (isBlank(eventId)) {
            return;
        }
        Record event = new Record(eventId);
        event.putAll(commonParams());
        // The extra pair is added only when the key is non-empty and the value is non-null;
        // otherwise the event carries just the common attributes.
        if (!TextUtils.isEmpty(extraKey) && extraVal != null) {
            event.put(extraKey, extraVal);
        }
        Omega.sendRecord(event);
        logger.debug("%s {\"%s\":\"%s\"}", eventId, extraKey, extraVal);
    }

    public static void traceWithMap(String eventId, Map<String, Object> params) {
        if (isBlank(eventId)) {
            return;
        }
        Record event = new Record(eventId);
        event.putAll(commonParams());
        // Caller parameters are merged after the common attributes.
        event.putAll(params);
        Omega.sendRecord(event);
        logger.debug("%s %s", eventId, JsonUtil.toJson(params));
    }

    /**
     * TextUtils.isEmpty treats null and "" as blank, while an id of only spaces still passes and
     * gets sent.
     */
    private static boolean isBlank(String input) {
        return TextUtils.isEmpty(input);
    }

    // Attributes attached to every trace event
    private static Map<String, Object> commonParams() {
        // A fresh map is built on every call, so each event reads the current IMEI and channel id.
        // Empty values are left out rather than sent as blank attributes.
        Map<String, Object> params = new HashMap<>();
        String imei = SystemUtil.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        String channelId = SystemUtil.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channel_id", channelId);
        }
        return params;
    }

}
