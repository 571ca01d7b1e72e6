// Stand-in for the Swarm launcher (com.didichuxing.swarm.launcher.SwarmLauncher): embeds an Apache Felix
// OSGi framework with the app's activator as system-bundle activator.
package com.didichuxing.swarm.launcher;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.didichuxing.swarm.toolkit.SwarmEvent;
import com.didichuxing.swarm.toolkit.SwarmHandler;
import com.didichuxing.swarm.toolkit.SwarmInfo;
import com.didichuxing.swarm.toolkit.SwarmListener;
import com.didichuxing.swarm.toolkit.SwarmState;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.launch.Framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SwarmLauncher {
    private static final SwarmLauncher INSTANCE = new SwarmLauncher();

    private volatile Framework framework;

    private SwarmLauncher() {
    }

    public static SwarmLauncher getInstance() {
        return INSTANCE;
    }

    public Framework getFramework() {
        return framework;
    }

    /**
     * Starts a framework whose system bundle runs {@code activator}; returns once it is STARTED, so
     * the STARTED listeners have run. A framework from an earlier launch is stopped first.
     */
    public synchronized void launch(Application app, BundleActivator activator, Map<String, String> config,
                                    Delegate delegate) {
        final SwarmHandler handler = delegate.getHandler();
        final SwarmListener listener = delegate.getListener();
        try {
            if (framework != null) {
                framework.stop();
                framework.waitForStop(5000);
                framework = null;
            }
            Map<String, Object> cfg = new HashMap<String, Object>(config);
            cfg.put(Constants.FRAMEWORK_STORAGE, app.getDir("swarm", Context.MODE_PRIVATE).getAbsolutePath());
            // Otherwise Felix installs a process-wide URL handler factory.
            cfg.put("felix.service.urlhandlers", "false");
            cfg.put("felix.systembundle.activators", Collections.singletonList(activator));
            framework = new Felix(cfg);
            framework.init();
            framework.getBundleContext().registerService(Application.class, app, null);

            final CountDownLatch started = new CountDownLatch(1);
            framework.getBundleContext().addFrameworkListener(new FrameworkListener() {
                @Override
                public void frameworkEvent(FrameworkEvent event) {
                    listener.onEvent(new SwarmEvent(event));
                    if (event.getType() == FrameworkEvent.STARTED) {
                        started.countDown();
                    }
                }
            });
            handler.handleState(SwarmState.STARTING);
            framework.start();
            if (!started.await(5, TimeUnit.SECONDS)) {
                Log.w("SwarmLauncher", "framework not STARTED after 5 s");
            }
            handler.handleInfo(new SwarmInfo(framework.getVersion().toString()));
            handler.handleState(SwarmState.STARTED);
        } catch (BundleException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public interface Delegate {
        SwarmHandler getHandler();

        SwarmListener getListener();
    }
}
