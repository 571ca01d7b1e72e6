package com.didichuxing.omega.sdk.common.utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event ids that alone may be recorded; applies only when not empty.
 */
public class Whitelist {
    private static final Whitelist INSTANCE = new Whitelist();

    private final Set<String> keys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static Whitelist getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return !keys.isEmpty();
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }
}
