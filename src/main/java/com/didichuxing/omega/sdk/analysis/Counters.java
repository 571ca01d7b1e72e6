package com.didichuxing.omega.sdk.analysis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named integer counters shared across threads; drainCounters empties them.
 */
public class Counters {

    private static Map<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();

    public static void increment(String counter) {
        incrementBy(counter, 1);
    }

    public static void incrementBy(String counter, int amount) {
        AtomicInteger value = counters.get(counter);
        // A counter that is not yet present starts at zero before the amount is added.
        if (value == null) {
            value = new AtomicInteger(0);
            counters.put(counter, value);
        }
        value.addAndGet(amount);
    }

    /**
     * Copies the current values as Integers into a new HashMap, then clears every counter. The
     * result is an empty map when nothing was counted.
     */
    public static Map<String, Object> drainCounters() {
        Map<String, Object> temp = new HashMap<String, Object>();
        for (String key : counters.keySet()) {
            temp.put(key, counters.get(key).get());
        }
        counters.clear();
        return temp;
    }
}
