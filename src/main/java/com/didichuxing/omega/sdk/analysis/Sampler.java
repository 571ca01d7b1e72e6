package com.didichuxing.omega.sdk.analysis;

import com.didichuxing.omega.sdk.common.record.Record;
import com.didichuxing.omega.sdk.common.env.Device;
import com.didichuxing.omega.sdk.common.utils.Whitelist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于event id过滤/采样上报
 */
public class Sampler {

    /**
     * 事件id列表，列表之内的事件会被过滤
     */
    private static List<String> blockedKeys;

    /**
     * 白名单，只有白名单之内的事件才会上报
     */
    private static Map<String, Object> allowedKeys;

    /**
     * 按事件key的采样率
     */
    private static Map<String, Map<String, Integer>> ratesByKey;

    /**
     * 初始化事件id列表
     * @param keys  事件id列表
     */
    public static void setBlockedKeys(List<String> keys) {
        blockedKeys = keys;
    }

    /**
     * 更新上报白名单，这部分的event id才会上报
     * @param keys  白名单事件id列表
     */
    public static void addAllowedKeys(List<String> keys) {
        // A null or empty list leaves allowedKeys as it was, so it never switches this filter on.
        // Keys accumulate across calls.
        if (keys == null || keys.size() <= 0) {
            return;
        }

        if (allowedKeys == null) {
            allowedKeys = new HashMap<String, Object>();
        }
        for (String key : keys) {
            allowedKeys.put(key, 1);
        }
    }

    /**
     * 更新event id的采样率
     * @param rates  采样率map
     */
    public static void setRates(Map<String, Map<String, Integer>> rates) {
        // A null map keeps the previous rates.
        if (rates != null) {
            ratesByKey = rates;
        }
    }

    /**
     * 检查指定的record是否过滤
     * @param record  待检测的record
     * @return   true，过滤；反之
     */
    public static boolean isFiltered(Record record) {
        // H5 的记录不过滤
        if ("h5".equals(record.getPlatform())) {
            return false;
        }

        String key = record.getEventId();
        // Sources are checked in order: the enabled global Whitelist, then allowedKeys, then the
        // blockedKeys list. Only the first one present applies.
        if (Whitelist.getInstance() != null && Whitelist.getInstance().isEnabled()) {
            if (!Whitelist.getInstance().contains(key)) {
                return true;
            }
        } else if (allowedKeys != null) {
            if (!allowedKeys.containsKey(key)) { // 不在白名单内
                return true;
            }
        } else if (blockedKeys != null) {
            // Unlike the two sources above, a match in this list filters the event out.
            for (String blockedKey : blockedKeys) {
                if (key.equals(blockedKey)) {
                    return true;
                }
            }
        }
        // With no source configured, nothing is filtered.
        return false;
    }

    /**
     * 根据采样率确定是否上报，以设备id和传入id的哈希值作为采样依据
     * @param key        传入id
     * @param sampleRate 采样率，范围0~1
     * @return true，上报；反之
     */
    public static boolean isSampled(String key, float sampleRate) {
        // E.g. a rate of 0.25 becomes 2500 and passes when |(deviceId + key).hashCode() % 10000| is
        // below 2500, so the result is the same every time for a given device and key.
        int threshold = (int) (sampleRate * 10000.0F);
        final String deviceId = Device.getDeviceId();
        return threshold >
                Math.abs((deviceId + key).hashCode() % 10000);
    }


    /**
     * 根据事件key来获取采样率map
     * @param eventKey 事件key
     * @return 采样率map
     */
    public static Map<String, Integer> getRatesFor(String eventKey) {
        // Null when no rates have been set or the key has no entry.
        return ratesByKey != null ? ratesByKey.get(eventKey) : null;
    }
}
