/*
 * Turns event ids, values and attribute maps into Records and enqueues them for the backend
 * thread. A record is dropped when its id is null, blank or discarded, or when Sampler filters it.
 * logError and report build the "OMGError" event with type, class, message and stack attributes.
 * discard blocks an id for good and also purges copies of it that are already queued.
 */
package com.didichuxing.omega.sdk.common.record;

import android.text.TextUtils;

import com.didichuxing.omega.sdk.analysis.Sampler;
import com.didichuxing.omega.sdk.common.backend.BackendThread;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds records and hands them to the backend; called on the caller's thread, so it only
 * enqueues.
 */
public class ErrorLog {
    /**
     * A concurrent set lets discard and send run on different threads; ids are only ever added,
     * never removed.
     */
    private static final Set<String> discarded = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void record(String eventId, String value, Map<String, Object> attrs) {
        Record record = new Record(eventId);
        record.setValue(value);
        record.putAll(attrs);
        send(record);
    }

    public static void send(Record record) {
        String eventId = record.getEventId();
        // An id made only of whitespace counts as empty. Sampler.isFiltered runs only when every
        // earlier check has passed.
        if (eventId == null || TextUtils.isEmpty(eventId.trim()) || discarded.contains(eventId)
                || Sampler.isFiltered(record)) {
            return;
        }
        BackendThread.enqueue(record);
    }

    public static void discard(String eventId) {
        discarded.add(eventId);
        // The id is added to the set before the queue is purged, so any send after this point is
        // refused.
        BackendThread.removeQueued(eventId);
    }

    public static void report(String msg, Throwable t) {
        Logger.warn(msg, t);
        logError("SDKError", t.getClass().getName(), msg, StringUtils.getStackTrace(t), null);
    }

    public static void logError(String type, String className, String message, String stackTrace,
                                Map<String, Object> extra) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", type);
        attrs.put("class", className);
        attrs.put("message", message);
        attrs.put("stack", stackTrace);
        if (extra != null) {
            // The extra entries are copied last, so an extra key such as "stack" overwrites the
            // standard attribute.
            attrs.putAll(extra);
        }
        record("OMGError", null, attrs);
    }

    public static void logEvent(String eventId) {
        record(eventId, null, null);
    }
}
