/*
 * Checks that creating the app's Application launches a Swarm framework that reaches ACTIVE and
 * registers the Application, a zh-CN LocaleService, a BundleSupplier with an empty Bundle and a
 * SwarmComponent. It also checks that Omega's logger, init callback and issue version were set
 * during that start. A second test relaunches through SwarmLauncher and expects the first
 * framework stopped and the new one to offer the same services.
 */
package com.didichuxing.internalapp.swarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import com.didi.bus.DDGJApplication;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.Hooks;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.didichuxing.swarm.toolkit.BundleSupplier;
import com.didichuxing.swarm.toolkit.LocaleService;
import com.didichuxing.swarm.toolkit.SwarmComponent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DDGJApplication launches Swarm; the Activator's services and OmegaFrameworkListener are in place. */
@RunWith(RobolectricTestRunner.class)
public class SwarmStartTest {

    @BeforeClass
    public static void clearOmegaHooks() {
        // Runs before this class's Application is created: what follows is set by its start.
        Hooks.logger = null;
        Hooks.callback = null;
        // Nulling these makes the non-null and equality checks below prove that the application
        // start set them.
        Config.issueVersion = null;
    }

    @Test
    public void applicationStartRunsTheFrameworkWithTheAppsServicesAndInitialisesOmega() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, DDGJApplication.getInstance());
        Framework framework = SwarmLauncher.getInstance().getFramework();
        assertEquals(org.osgi.framework.Bundle.ACTIVE, framework.getState());
        BundleContext ctx = framework.getBundleContext();
        // Each service is looked up by class through its reference, then fetched from the context.
        assertSame(app, ctx.getService(ctx.getServiceReference(Application.class)));
        assertEquals("zh-CN", ctx.getService(ctx.getServiceReference(LocaleService.class)).getLocale());
        // Bundle here is android.os.Bundle, from the imports; the OSGi Bundle is written out in
        // full above to avoid the name clash.
        Bundle bundle = ctx.getService(ctx.getServiceReference(BundleSupplier.class)).getBundle();
        assertEquals(0, bundle.size());
        assertNotNull(ctx.getServiceReference(SwarmComponent.class));

        // OmegaFrameworkListener ran on STARTED: logger and init callback installed, and the callback
        // set the identity values once Omega was up.
        assertNotNull(Hooks.logger);
        assertNotNull(Hooks.callback);
        // The first check ties the issue version to the app's version name, and the second pins
        // that name to "1.0.2".
        assertEquals(SystemUtil.getVersionName(app), Config.issueVersion);
        assertEquals("1.0.2", Config.issueVersion);
    }

    @Test
    public void aSecondLaunchStopsTheFirstFramework() {
        Application app = RuntimeEnvironment.getApplication();
        Framework first = SwarmLauncher.getInstance().getFramework();
        // Relaunching on the same SwarmLauncher instance replaces the framework that getFramework
        // returns.
        SwarmLauncher.getInstance().launch(app, new Activator(), Activator.CONFIG, new SwarmDelegate());

        Framework second = SwarmLauncher.getInstance().getFramework();
        assertNotSame(first, second);
        // An OSGi framework that has been stopped goes back to RESOLVED, so this shows the first
        // launch was stopped.
        assertEquals(org.osgi.framework.Bundle.RESOLVED, first.getState());
        assertEquals(org.osgi.framework.Bundle.ACTIVE, second.getState());
        BundleContext ctx = second.getBundleContext();
        assertSame(app, ctx.getService(ctx.getServiceReference(Application.class)));
        assertNotNull(ctx.getServiceReference(LocaleService.class));
    }
}
