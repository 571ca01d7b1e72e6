/*
 * Runtime-permission base for activities. A subclass names the permissions for each request code
 * and calls requestPermissionsIfNeeded, then hears back through onPermissionsGranted or
 * onPermissionsDenied. Only the permissions still missing are requested from the system. The
 * result is judged by checking the full required set again, not by reading the grant array. The
 * settings dialog sends the user to the app's system settings under the same request code, and on
 * return request code 100 starts the flow again.
 */
package com.didi.bus.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.didi.bus.DDGJApplication;
import com.didi.bus.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Android 6.0 运行时权限.
 *
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Activity 中集成运行时权限请求。
    //
    // 如有权限被拒绝则弹出对话框提示，点击进入应用设置，返回后重新申请。
    //
    protected void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
        // Checking first means that when every permission is already granted, onPermissionsGranted
        // is called at once with no system prompt.
        List<String> deniedPermissions = filterDeniedPermissions(permissions);

        if (deniedPermissions.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks getRequiredPermissions again instead of reading grantResults, so the outcome
        // covers every required permission, including any granted earlier that were not part of
        // this request.
        List<String> deniedPermissions = filterDeniedPermissions(getRequiredPermissions(requestCode));

        if (deniedPermissions.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode, deniedPermissions);
        }
    }

    protected abstract void onPermissionsGranted(int requestCode);

    protected abstract void onPermissionsDenied(int requestCode, List<String> deniedPermissions);

    protected abstract String[] getRequiredPermissions(int requestCode);

    /**
     * With exit true, Cancel finishes the activity. Settings opens the app's settings, and the
     * request starts again when that screen returns.
     */
    public void showPermissionDialog(String msg, final int requestCode, final boolean exit) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.dgc_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (exit) {
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        openAppSettings(requestCode);
                    }
                }).show();
    }

    private void openAppSettings(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        // If no activity can show the app's settings, nothing is started and the flow stops here
        // with no callback.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only code 100, the code SplashActivity uses, runs the request again after returning
            // from settings; other codes do nothing.
            case 100:
                requestPermissionsIfNeeded(getRequiredPermissions(requestCode), requestCode);
                break;
            default:
                break;
        }
    }

    public List<String> filterDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            // Checked against the Application context; any result other than PERMISSION_GRANTED
            // counts as denied. An empty input gives an empty list.
            int checkResult = ContextCompat.checkSelfPermission(DDGJApplication.getInstance(), permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

}
