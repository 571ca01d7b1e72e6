/*
 * A static holder whose getter returns the stored process name field.
 */
package com.didichuxing.omega.sdk.analysis;

public class ProcessInfo {

    private static long startTime;

    private static String processName = "";

    public static String getProcessName() {
        return processName;
    }
}
