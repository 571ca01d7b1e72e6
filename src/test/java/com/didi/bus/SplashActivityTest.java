/*
 * Launches SplashActivity under the app's real DDGJApplication and checks how the answer to its
 * runtime permission request leads to the main screen, a settings prompt or finishing. deny grants
 * ALL, denies a subset, and replays the activity's request with every entry denied. Each such test
 * therefore starts from the state after the user has answered. Time only moves when the main
 * looper clock is advanced by hand, which lets the tests pin the one-second delay before
 * DDGJMainActivity starts.
 */
package com.didi.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** Launch and permissions, from the launcher under the app's own Application. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Granted at the start of each scenario. deny then takes some back, and the activity must
     * request exactly those.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private Application app;

    @Before
    public void setUp() {
        // Robolectric must have built the manifest's DDGJApplication, and its static getInstance
        // must return that same object.
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DDGJApplication);
        assertEquals(app, DDGJApplication.getInstance());
    }

    @Test
    public void allPermissionsHeldOpensMainScreenAfterOneSecond() {
        shadowOf(app).grantPermissions(ALL);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 900 ms nothing has started yet. After 100 ms more, at 1000 ms in total, the main
        // activity starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(DDGJMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPhoneStateAndLocationAskForSettingsAndCancelFinishes() {
        // Location is passed first, but the message must list phone state before location, joined
        // by the comma resource.
        SplashActivity splash = deny(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(app.getString(R.string.permission_phone_state)
                + app.getString(R.string.comma) + app.getString(R.string.permission_location)));
        // The negative button finishes the splash without starting anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void settingsRechecksOnReturn() {
        // Registers an activity for the app-details settings intent so that the package manager
        // shadow resolves it.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        // Only location is denied, which is enough to bring up the settings prompt.
        ActivityController<SplashActivity> controller = deny(Manifest.permission.ACCESS_FINE_LOCATION);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts settings for a result, addressed to this package as a
        // package: URI.
        Intent opened = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // Grants everything and then delivers the settings result. The splash rechecks and, one
        // second later, starts the next activity.
        shadowOf(app).grantPermissions(ALL);
        shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storageAloneDeniedStillOpensMainScreen() {
        // Storage alone does not block start-up: no prompt appears and the main screen still opens
        // after one second.
        SplashActivity splash = deny(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();

        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(DDGJMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Grants all but the given permissions, starts the splash and answers its request as the user would. */
    private ActivityController<SplashActivity> deny(String... denied) {
        // denyPermissions runs after grantPermissions, so it overrides the grant for just the
        // listed permissions.
        shadowOf(app).grantPermissions(ALL);
        shadowOf(app).denyPermissions(denied);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // assertArrayEquals also checks order, so the request must list the denied permissions in
        // the order given here.
        assertArrayEquals(denied, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // Taking this entry off the queue means the settings test's later
        // getNextStartedActivityForResult sees the settings intent.
        shadowOf(controller.get()).getNextStartedActivityForResult(); // the system's permission request
        int[] results = new int[denied.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivers request code 100 with PERMISSION_DENIED for every denied permission, then idles
        // so the activity's reaction runs.
        controller.get().onRequestPermissionsResult(100, denied, results);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
