/*
 * Records SDK threads in a synchronized map with weak keys and renames each thread to "omega-"
 * plus the part of the given name after its last dot.
 */
package com.didichuxing.omega.sdk.common.threadpool;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The SDK's live threads, each renamed "omega-" + its simple name.
 */
public class ThreadRegistry {
    private static final Map<Thread, String> threads = Collections.synchronizedMap(new WeakHashMap<Thread, String>());

    public static void register(Thread thread, String name) {
        // "a.b.Worker" gives "Worker"; a name without a dot stays whole.
        String simpleName = name.substring(name.lastIndexOf('.') + 1);
        threads.put(thread, simpleName);
        thread.setName("omega-" + simpleName);
    }
}
