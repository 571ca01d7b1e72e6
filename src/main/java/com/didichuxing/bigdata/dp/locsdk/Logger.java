/*
 * Writes SDK debug messages to the Android log under one fixed tag.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.util.Log;

class Logger {
    static void log(String msg) {
        Log.d("locsdk", msg);
    }
}
