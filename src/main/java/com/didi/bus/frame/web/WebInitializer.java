package com.didi.bus.frame.web;

import android.app.Application;
import android.content.Context;

import com.didi.bus.frame.web.title.WebTitleModule;
import com.didi.onehybrid.b_2;
import com.didi.onehybrid.d_2;

public class WebInitializer {

    public static void initialize(Application application) {
        // Registers the hybrid container. a() returns "DiBus", and a(Context, String) returns
        // false for every URL.
        com.didi.onehybrid.c_2.a(application, new d_2.a().a(new b_2(application) {
            @Override
            public String a() {
                return "DiBus";
            }

            @Override
            public boolean a(Context context, String url) {
                return false;
            }
        }).a());
        com.didi.onehybrid.c_2.export("WebTitle", WebTitleModule.class);
    }
}
