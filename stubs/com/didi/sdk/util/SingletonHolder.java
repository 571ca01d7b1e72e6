// Stand-in for the host SDK's com.didi.sdk.util.SingletonHolder (one instance per class, made through its private constructor).
package com.didi.sdk.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class SingletonHolder {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

    private SingletonHolder() {
    }

    public static <T> T getInstance(Class<T> cls) {
        synchronized (INSTANCES) {
            Object instance = INSTANCES.get(cls);
            if (instance == null) {
                try {
                    Constructor<T> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + cls.getName(), e);
                }
                INSTANCES.put(cls, instance);
            }
            return cls.cast(instance);
        }
    }
}
