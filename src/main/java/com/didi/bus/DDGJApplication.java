/*
 * Process-wide startup: onCreate stores the Application in a static field, then runs the web,
 * system-utility, feature, SwarmLauncher, tracking, dialog-style and wireless-security
 * initializers in that order. getInstance hands that stored instance to code that has no Context,
 * such as LocationHelper and the permission checks, so it returns null if read before onCreate has
 * run.
 */
package com.didi.bus;

import android.app.Application;

import com.didi.bus.frame.web.WebInitializer;
import com.didi.bus.net.WirelessSecurityManager;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.view.dialog.DialogCallback;
import com.didi.sdk.view.dialog.DialogConfig;
import com.didi.sdk.view.dialog.DialogManager;
import com.didichuxing.apollo.sdk.FeatureCenter;
import com.didichuxing.internalapp.swarm.Activator;
import com.didichuxing.internalapp.swarm.SwarmDelegate;
import com.didichuxing.omega.sdk.Omega;
import com.didichuxing.swarm.launcher.SwarmLauncher;

public class DDGJApplication extends Application {

    private static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initializer runs, because Omega.init below and other startup code reach
        // the Application through getInstance.
        sInstance = this;
        WebInitializer.initialize(this);

        SystemUtil.init(this);
        FeatureCenter.init(this);

        // 启动 Swarm 框架
        SwarmLauncher.getInstance().launch(this, new Activator(), Activator.CONFIG, new SwarmDelegate());

        Omega.init(getInstance());
        initDialogs();
        WirelessSecurityManager.init();
    }

    private void initDialogs() {
        DialogConfig config = new DialogConfig();
        config.setBackgroundResource(R.drawable.common_dialog_bg_shape);
        DialogManager.getInstance().setConfig(config);
        DialogManager.getInstance().setCallback(new DialogCallback() {
        });
    }

    public static Application getInstance() {
        return sInstance;
    }
}
