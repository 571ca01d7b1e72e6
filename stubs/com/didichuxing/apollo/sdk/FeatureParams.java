// Stand-in for the Apollo feature-toggle SDK's FeatureParams: a toggle's parameters from the JSON file.
package com.didichuxing.apollo.sdk;

import org.json.JSONObject;

public final class FeatureParams {
    private final JSONObject params;

    FeatureParams(JSONObject params) {
        this.params = params;
    }

    /** A string as is, any other JSON value (e.g. an array) as its JSON text; def when missing. */
    public String getString(String key, String def) {
        Object value = params.opt(key);
        return value == null || value == JSONObject.NULL ? def : value.toString();
    }

    /** The value converted to the type of def; def when missing or not convertible. */
    @SuppressWarnings("unchecked")
    public <T> T getParam(String key, T def) {
        Object value = params.opt(key);
        if (value == null || value == JSONObject.NULL || def == null) {
            return def;
        }
        String s = value.toString();
        try {
            if (def instanceof Float) {
                return (T) Float.valueOf(s);
            } else if (def instanceof Double) {
                return (T) Double.valueOf(s);
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf(s);
            } else if (def instanceof Long) {
                return (T) Long.valueOf(s);
            } else if (def instanceof Boolean) {
                return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s) ? (T) Boolean.valueOf(s) : def;
            } else if (def instanceof String) {
                return (T) s;
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def.getClass().isInstance(value) ? (T) value : def;
    }
}
