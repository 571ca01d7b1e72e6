/*
 * Sets up the hybrid engine for the application. FusionEngine.init receives a config whose
 * business agent supplies the user-agent suffix and the URL policy. Only after that is the
 * WebTitle module exported, which lets DGPWebFragment look up WebTitleModule for a page-registered
 * back callback.
 */
package com.didi.bus.frame.web;

import android.app.Application;
import android.content.Context;

import com.didi.bus.frame.web.title.WebTitleModule;
import com.didi.onehybrid.BusinessAgent;
import com.didi.onehybrid.FusionConfig;
import com.didi.onehybrid.FusionEngine;

public class WebInitializer {

    public static void initialize(Application application) {
        // Registers the hybrid container. getUserAgentSuffix() returns "DiBus", and handleUrl
        // returns false for every URL.
        FusionEngine.init(application, new FusionConfig.Builder().setBusinessAgent(new BusinessAgent(application) {
            @Override
            public String getUserAgentSuffix() {
                return "DiBus";
            }

            @Override
            public boolean handleUrl(Context context, String url) {
                return false;
            }
        }).build());
        FusionEngine.export("WebTitle", WebTitleModule.class);
    }
}
