/*
 * Initializes SecurityWrapper once per process with the application context and a fixed
 * dispatcher.
 */
package com.didi.bus.net;

import android.support.annotation.Keep;

import com.didi.bus.DDGJApplication;
import com.didi.security.wireless.adapter.SecurityDispatcher;
import com.didi.security.wireless.adapter.SecurityWrapper;

@Keep
public class WirelessSecurityManager {
    private static boolean mIsInit;
    /**
     * Both overridden methods return null.
     */
    private static final SecurityDispatcher sSecurityDispatcher = new SecurityDispatcher() {
        @Override
        public String a() {
            return null;
        }

        @Override
        public String b() {
            return null;
        }
    };

    /**
     * Static synchronized together with the mIsInit flag, so repeated or concurrent calls run
     * doInit once. The flag is set only after doInit returns, so a throwing doInit leaves it
     * false.
     */
    public static synchronized void init() {
        if (!mIsInit) {
            SecurityWrapper.doInit(DDGJApplication.getInstance(), sSecurityDispatcher);
            mIsInit = true;
        }
    }
}
