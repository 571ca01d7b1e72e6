package com.didichuxing.omega.sdk.common.threadpool;

/**
 * A daemon thread of the SDK.
 */
public class PoolThread extends Thread {
    public PoolThread() {
        setDaemon(true);
    }
}
