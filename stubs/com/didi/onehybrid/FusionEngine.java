// Stand-in for the onehybrid hybrid-container engine (outside SDK, not served by a registry):
// keeps the app context, the config with its business agent, and the JS module registry.
package com.didi.onehybrid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FusionEngine {
    private static Context appContext;
    private static FusionConfig config;
    private static final Map<String, Class<? extends BaseHybridModule>> modules = new HashMap<>();

    private FusionEngine() {
    }

    public static synchronized void init(Context app, FusionConfig cfg) {
        appContext = app.getApplicationContext();
        config = cfg;
    }

    /** Makes the module's {@code @JsMethod} methods callable from JS as {@code jsName}. */
    public static synchronized void export(String jsName, Class<? extends BaseHybridModule> module) {
        modules.put(jsName, module);
    }

    public static synchronized BusinessAgent getAgent() {
        return config == null ? null : config.getAgent();
    }

    public static synchronized Class<? extends BaseHybridModule> getModule(String jsName) {
        return modules.get(jsName);
    }
}
