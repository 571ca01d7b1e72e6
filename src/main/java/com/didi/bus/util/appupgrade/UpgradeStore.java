package com.didi.bus.util.appupgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.didi.bus.page.search.storage.PrefStore;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.VersionUtil;

import java.io.File;

/**
 * Keeps the path of the downloaded upgrade APK and hands the file to the system installer.
 */
public class UpgradeStore extends PrefStore {

    private static UpgradeStore instance;

    private static UpgradeStore getInstance() {
        if (instance == null) {
            synchronized (UpgradeStore.class) {
                if (instance == null) {
                    instance = new UpgradeStore();
                }
            }
        }
        return instance;
    }

    private UpgradeStore() {
        super("dgp_upgrade_store");
    }

    /**
     * A blank path or a missing file does nothing.
     */
    public static void onApkDownloaded(Context context, String apkPath) {
        if (VersionUtil.isBlank(apkPath)) return;
        File file = new File(apkPath);
        if (!file.exists()) return;

        getInstance().putString(context, "apk_path", apkPath);

        // A file:// uri in an intent throws from API 24 on, so the file goes through the provider.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BusLog.lscLogger.warn("no installer for %s", apkPath);
        }
    }
}
