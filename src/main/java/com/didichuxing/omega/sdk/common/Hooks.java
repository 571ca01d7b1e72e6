/*
 * Static slots for a host-supplied logger and event callback, both null until assigned.
 */
package com.didichuxing.omega.sdk.common;

public class Hooks {
    public static Logger logger;
    public static Callback callback;

    public interface Logger {
        void log(int level, String message, Throwable throwable);
    }

    public interface Callback {
        void onEvent();
    }
}
