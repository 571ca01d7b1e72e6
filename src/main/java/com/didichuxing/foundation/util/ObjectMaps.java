package com.didichuxing.foundation.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns objects into maps.
 */
public final class ObjectMaps {

    private ObjectMaps() {
    }

    /**
     * Field name to value, in declaration order, null values kept; static, transient and synthetic
     * fields are left out. With {@code includeInherited} the superclasses' fields follow.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toMap(Object bean, boolean includeInherited) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = includeInherited ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    map.put(field.getName(), field.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return (Map<K, V>) map;
    }
}
