/*
 * Hooks the Omega SDK's configuration into the swarm framework once the framework reports that it
 * has started. frameworkEvent gets the Application service through the launcher's BundleContext
 * and hands it to initOmega. initOmega then registers a user-id supplier, a channel supplier, a
 * logger and an init callback on Omega. Omega runs the callback at once if Omega.init has already
 * run, and otherwise at the end of Omega.init.
 */
package com.didichuxing.internalapp.swarm;

import android.app.Application;

import com.didi.bus.DDGJApplication;
import com.didi.sdk.security.SecurityUtil;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.Hooks;
import com.didichuxing.omega.sdk.Omega;
import com.didichuxing.swarm.launcher.SwarmLauncher;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

public class OmegaFrameworkListener implements FrameworkListener {
    @Override
    public void frameworkEvent(FrameworkEvent event) {
        // Only STARTED is handled, and every other event type has no effect.
        switch (event.getType()) {
            case FrameworkEvent.STARTED:
                BundleContext context = SwarmLauncher.getInstance().getFramework().getBundleContext();
                initOmega(context.getService(context.getServiceReference(Application.class)));
        }
    }

    /**
     * Installs the suppliers, the logger and the init callback on Omega; no init method
     * is called here.
     */
    private void initOmega(Application app) {

        Omega.setPrimaryProvider(new Config.UserIdSupplier() {
            @Override
            public String getUserId() {
                return "";
            }
        });
        Omega.setChannelSupplier(new Config.ChannelSupplier() {
            @Override
            public String getChannel() {
                return "";
            }
        });

        Omega.setLogger(new Hooks.Logger() {
            private com.didi.sdk.logging.Logger logger =
                    com.didi.sdk.logging.LoggerFactory.getLogger(Omega.class);

            @Override
            public void log(int priority, String message, Throwable t) {
                // Every priority is logged at info level, along with the message and the
                // throwable.
                logger.info(message, t);
            }
        });

        Omega.setInitCallback(new Hooks.Callback() {
            @Override
            public void onEvent() {
                // When this runs inside Omega.init, init has already set the issue version from
                // the "issue" meta-data, so the version name set below replaces it.
                Omega.setAppId(SecurityUtil.getAppId());
                Omega.setSessionKey(SystemUtil.getChannelId());
                Omega.setUserId(SecurityUtil.getUserId());
                Omega.setIssueVersion(SystemUtil.getVersionName(DDGJApplication.getInstance()));
            }
        });
    }
}
