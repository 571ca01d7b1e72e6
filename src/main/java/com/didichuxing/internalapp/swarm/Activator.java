package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.toolkit.BundleSupplier;
import com.didichuxing.swarm.toolkit.LocaleService;
import com.didichuxing.swarm.toolkit.SwarmComponent;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import java.util.Collections;
import java.util.Map;

/**
 * System-bundle activator of the Swarm framework: registers the app's services and the listener
 * that initializes Omega once the framework has started.
 */
public class Activator implements BundleActivator {
    public static final Map<String, String> CONFIG =
            Collections.singletonMap("org.osgi.framework.storage.clean", "onFirstInit");

    @Override
    public void start(BundleContext context) {
        context.registerService(LocaleService.class, new SwarmEnvironment(), null);
        context.registerService(BundleSupplier.class, new BundleProvider(), null);
        context.registerService(SwarmComponent.class, new NoOpSwarmComponent(), null);
        context.addFrameworkListener(new OmegaFrameworkListener());
    }

    @Override
    public void stop(BundleContext context) {
        // The framework drops the services and listeners registered above.
    }
}
