// Stand-in for the wireless security SDK (com.didi.security.wireless.adapter.SecurityWrapper):
// keeps what it is given; no network, no signing.
package com.didi.security.wireless.adapter;

import android.content.Context;

public final class SecurityWrapper {
    private static Context context;
    private static SecurityDispatcher dispatcher;

    private SecurityWrapper() {
    }

    public static synchronized void doInit(Context ctx, SecurityDispatcher d) {
        if (context == null) {
            context = ctx;
            dispatcher = d;
        }
    }
}
