/*
 * Null-safe emptiness check: a null collection and an empty one both count as empty.
 */
package com.didi.bus.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
