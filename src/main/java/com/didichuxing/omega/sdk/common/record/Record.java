/*
 * Holds one event's id, optional value, creation time, platform and insertion-ordered attributes,
 * and serializes them as a JSONObject with the keys eventId, value, time, platform and attrs.
 */
package com.didichuxing.omega.sdk.common.record;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event: id, optional value, time, platform and attributes.
 */
public class Record {
    private final String eventId;
    /**
     * Set when the record is constructed, not when it is sent or serialized.
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * Insertion order is kept; a repeated key keeps its first position but takes the last value.
     */
    private final Map<String, Object> attrs = new LinkedHashMap<String, Object>();
    private String value;
    private String platform = "android";

    public Record(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void put(String key, Object value) {
        attrs.put(key, value);
    }

    public void putAll(Map<String, Object> attrs) {
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", eventId);
        // JSONObject.put with a null value removes the key, so a record without a value has no
        // "value" field.
        json.put("value", value);
        json.put("time", timestamp);
        json.put("platform", platform);
        JSONObject attrsJson = new JSONObject();
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            // wrap converts maps, collections and arrays into JSON types, so nested attribute
            // values serialize as JSON structures rather than as strings.
            attrsJson.put(e.getKey(), JSONObject.wrap(e.getValue()));
        }
        json.put("attrs", attrsJson);
        return json;
    }
}
