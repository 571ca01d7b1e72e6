/*
 * Launch screen that lets the user into the main activity only after the runtime permission check.
 * On a fresh create it asks for storage, location and phone-state access under request code 100,
 * and BaseActivity reports back through onPermissionsGranted or onPermissionsDenied. A full grant,
 * or a denial of storage alone, opens DDGJMainActivity after one second and finishes this screen.
 * A denial of phone state or location shows the settings dialog instead.
 */
package com.didi.bus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.didi.bus.frame.BaseActivity;
import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.util.BusLog;
import com.didi.sdk.util.UiThreadHandler;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Only on a first create: after recreation the permission flow and the launch trace are
        // not run again.
        if (savedInstanceState == null) {
            requestPermissionsIfNeeded(getRequiredPermissions(100), 100);

            BusLog.lscLogger.info("app Launcher click");
            TraceUtil.trace("gale_p_t_dlapp_app_ck");
        }
    }

    public void launchMainDelayed(long delay) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Intent is built from the Application context, and finish() afterwards
                // removes the splash screen from the back stack.
                Intent intent = new Intent(DDGJApplication.getInstance(), DDGJMainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delay);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        launchMainDelayed(1000L);
    }

    @Override
    protected String[] getRequiredPermissions(int requestCode) {
        switch (requestCode) {
            case 100:
                return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE};
            default:
                return new String[] {};
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        BusLog.lscLogger.error("PackageManager.PERMISSION_DENIED: " + PackageManager.PERMISSION_DENIED);
        BusLog.lscLogger.error(deniedPermissions.toString());

        // Builds the list of missing permissions for the dialog. For example, if both are denied
        // it gives the phone-state text, a comma, then the location text. A denied storage
        // permission adds nothing here.
        StringBuilder errors = new StringBuilder();

        if (deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            errors.append(getString(R.string.permission_phone_state));
        }

        if (deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (errors.length() > 0) {
                errors.append(getString(R.string.comma));
            }
            errors.append(getString(R.string.permission_location));
        }

        if (errors.length() > 0) {
            showPermissionDialog(getString(R.string.msg_permission, errors.toString()), requestCode, true);
        } else {
            launchMainDelayed(1000L);
        }
    }
}
