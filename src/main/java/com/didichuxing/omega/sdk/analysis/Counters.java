package com.didichuxing.omega.sdk.analysis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named integer counters shared across threads; drainCounters empties them.
 */
public class Counters {

    private static ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();

    public static void increment(String counter) {
        incrementBy(counter, 1);
    }

    public static void incrementBy(String counter, int amount) {
        AtomicInteger value = counters.get(counter);
        // A counter that is not yet present starts at zero before the amount is added.
        if (value == null) {
            value = new AtomicInteger(0);
            AtomicInteger present = counters.putIfAbsent(counter, value);
            value = present == null ? value : present;
        }
        value.addAndGet(amount);
    }

    /**
     * Moves the current values as Integers into a new HashMap, removing each counter as it is read.
     * The result is an empty map when nothing was counted.
     */
    public static Map<String, Object> drainCounters() {
        Map<String, Object> drained = new HashMap<String, Object>();
        for (String key : counters.keySet()) {
            drained.put(key, counters.remove(key).get());
        }
        return drained;
    }
}
