// Stand-in for the onehybrid hybrid-container engine (outside SDK, not served by a registry):
// keeps the app context, the config with its business agent, and the JS module registry.
package com.didi.onehybrid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    private static Context appContext;
    private static d_2 config;
    private static final Map<String, Class<? extends a_2>> modules = new HashMap<>();

    private c_2() {
    }

    public static synchronized void a(Context app, d_2 cfg) {
        appContext = app.getApplicationContext();
        config = cfg;
    }

    /** Makes the module's {@code @i} methods callable from JS as {@code jsName}. */
    public static synchronized void export(String jsName, Class<? extends a_2> module) {
        modules.put(jsName, module);
    }

    public static synchronized b_2 getAgent() {
        return config == null ? null : config.getAgent();
    }

    public static synchronized Class<? extends a_2> getModule(String jsName) {
        return modules.get(jsName);
    }
}
