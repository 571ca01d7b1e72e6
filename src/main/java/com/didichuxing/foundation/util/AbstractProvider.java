package com.didichuxing.foundation.util;

/**
 * Provides a {@code T} for a {@code C}.
 */
public abstract class AbstractProvider<T, C> {
}
