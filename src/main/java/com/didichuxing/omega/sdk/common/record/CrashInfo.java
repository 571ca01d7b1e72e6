/*
 * Mutable crash record: id, session and time are fixed at construction, the other fields are
 * filled through setters, and toJson then writes them as one flat JSON object. The constructor and
 * toJson are package-private, so only code in this package can create and serialize one.
 */
package com.didichuxing.omega.sdk.common.record;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One crash. The id is UUID hex without '-' or '_': it becomes the dump upload's msg id.
 */
public class CrashInfo {
    private final String id;
    private final String sessionId;
    private final long time;
    private String className;
    private String message;
    private String exceptionType;
    private int mapSize;
    private long availableMemory;
    private Map<String, Object> memoryStats;
    private long totalMemory;
    private int threadCount;
    private String stackTrace;
    private String storageInfo;

    CrashInfo(String id, String sessionId, long time) {
        this.id = id;
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setMapSize(int mapSize) {
        this.mapSize = mapSize;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    /**
     * The map is stored by reference, so later changes to it show up in toJson.
     */
    public void setMemoryStats(Map<String, Object> memoryStats) {
        this.memoryStats = memoryStats;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setStorageInfo(String storageInfo) {
        this.storageInfo = storageInfo;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset string fields are missing from
     * the output, while unset numbers appear as 0.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("sessionId", sessionId);
        json.put("time", time);
        json.put("className", className);
        json.put("message", message);
        json.put("exceptionType", exceptionType);
        json.put("mapSize", mapSize);
        json.put("availableMemory", availableMemory);
        // The map becomes a nested object, and a null map is left out for the same reason.
        json.put("memoryStats", memoryStats == null ? null : new JSONObject(memoryStats));
        json.put("totalMemory", totalMemory);
        json.put("threadCount", threadCount);
        json.put("stackTrace", stackTrace);
        json.put("storageInfo", storageInfo);
        return json;
    }
}
