/*
 * Null-tolerant JSON helpers built on one lazily created Gson instance. Any failure during
 * serialization or parsing returns null instead of throwing, so a null result can mean either null
 * input or bad input.
 */
package com.didi.bus.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
	private static Gson gson = null;

	private static Gson getGson() {
		if (gson != null) {
			return gson;
		}

		synchronized (JsonUtil.class) {
			// Checked again inside the lock so that concurrent first calls build only one Gson.
			if (gson == null) {
				gson = new GsonBuilder().create();
			}
			return gson;
		}
	}

	public static String toJson(Object obj) {
    	if (obj == null) {
    		return null;
    	}
		Gson gson = getGson();
		try {
			return gson.toJson(obj);
		} catch (Throwable t) {
			return null;
		}
    }

	public static <T> T fromJson(String json, Class<T> clazz) {
    	if (json == null) {
    		return null;
    	}
		Gson gson = getGson();
		try {
			return gson.fromJson(json, clazz);
		} catch (Throwable t) {
			return null;
		}
    }
}
