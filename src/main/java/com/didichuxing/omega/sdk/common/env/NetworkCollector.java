/*
 * Records once, at init, whether a network is connected; nothing in this class refreshes the
 * value.
 */
package com.didichuxing.omega.sdk.common.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.didichuxing.omega.sdk.common.Config;

public class NetworkCollector {
    private static ConnectivityManager connectivityManager;

    public static void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            Config.networkAvailable = info != null && info.isConnected();
        } catch (SecurityException e) {
            Config.networkAvailable = false;
        }
    }
}
