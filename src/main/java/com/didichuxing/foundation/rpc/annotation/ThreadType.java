package com.didichuxing.foundation.rpc.annotation;

/**
 * Thread that delivers a callback.
 */
public enum ThreadType {
    /**
     * The Android main thread.
     */
    MAIN
}
