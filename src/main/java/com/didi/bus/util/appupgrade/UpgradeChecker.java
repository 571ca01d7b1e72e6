package com.didi.bus.util.appupgrade;

import android.os.Environment;

import com.didi.bus.DDGJApplication;
import com.didi.bus.PageNavigator;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.VersionUtil;
import com.didi.filedownloader.e_2;
import com.didi.filedownloader.g;
import com.didi.filedownloader.i;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.apollo.sdk.FeatureValue;

import java.io.File;

public final class UpgradeChecker {

    private static void configureDownloader() {
        g.a builder = new g.a(DDGJApplication.getInstance());
        builder.a(3);
        builder.b(5);
        builder.a(true);
        builder.e(2500);

        // default path
        File file = new File(Environment.getExternalStorageDirectory(), "Android");
        file = new File(file, "data");
        file = new File(file, DDGJApplication.getInstance().getPackageName());
        file = new File(file, "cache");
        builder.a(file.getPath());
        g configuration = builder.a();

        i.a(configuration);
    }

    public static void startDownload(String downloadUrl, OnFileDownloadStatusListener listener) {
        configureDownloader();
        i.a(listener);
        i.a(downloadUrl);
    }

    public static void checkUpgrade(final PageNavigator pageNav) {
        FeatureValue feature = com.didichuxing.apollo.sdk.FeatureCenter.getFeature("DDGJ_Version_upgrades");
        if (feature.isAllowed()) {
            String assetVersion = SystemUtil.getVersionName(DDGJApplication.getInstance());

            com.didichuxing.apollo.sdk.FeatureParams configData = feature.getParams();
            String minVersion = configData.getString("min_version", assetVersion);
            String version = configData.getString("current_version", assetVersion);
            String url = configData.getString("url", "");
            String instructions = configData.getString("instructions", "");

            BusLog.lscLogger.info("LocalVersion: %s, MinVersion: %s, CurrentVersion: %s",
                    "LocalVersion: " + SystemUtil.getVersionName(pageNav.context), minVersion, version);

            if (VersionUtil.isBlank(url) || (VersionUtil.isBlank(minVersion) && VersionUtil.isBlank(version))) {
                return;
            }
            boolean isMinVersionUpgrade = false;
            if (!VersionUtil.isBlank(minVersion) && VersionUtil.compareVersion(minVersion, assetVersion) == 1) {
                isMinVersionUpgrade = true;
            }
            boolean isCurrentVersionUpgrade = false;
            if (!VersionUtil.isBlank(version) && VersionUtil.compareVersion(version, assetVersion) == 1) {
                isCurrentVersionUpgrade = true;
            }
            if (!isMinVersionUpgrade && !isCurrentVersionUpgrade) {
                return;
            }
            showUpgradeDialog(pageNav, !isMinVersionUpgrade, version, instructions, url);
        }
    }
    /**
     * 显示更新弹窗
     *
     * @param pageNav      跳转
     * @param cancel       是否可取消
     * @param version      版本号
     * @param content      更新内容
     * @param downloadUrl  下载地址
     */
    private static void showUpgradeDialog(final PageNavigator pageNav, boolean cancel, String version, String content, String downloadUrl) {
        DownLoadFragment.showUpgrade(pageNav, cancel, version, content, downloadUrl);
    }

    public static class DownloadListenerProxy implements OnFileDownloadStatusListener {

        PageNavigator host;
        OnFileDownloadStatusListener delegate;

        public DownloadListenerProxy(PageNavigator host, OnFileDownloadStatusListener delegate) {
            this.delegate = delegate;
            this.host = host;
        }

        @Override
        public void a(e_2 task) {
            if (delegate != null) {
                delegate.a(task);
            }
        }

        @Override
        public void b(e_2 task) {
            if (delegate != null) {
                delegate.b(task);
            }
        }

        @Override
        public void c(e_2 task) {
            if (delegate != null) {
                delegate.c(task);
            }
        }

        @Override
        public void a(e_2 task, float speed, long remain) {
            if (delegate != null) {
                delegate.a(task, speed, remain);
            }
        }

        @Override
        public void d(e_2 task) {
            if (delegate != null) {
                delegate.d(task);
            }
        }

        @Override
        public void e(e_2 task) {
            UpgradeStore.onApkDownloaded(host.context, task.o());
            if (delegate != null) {
                delegate.e(task);
            }
        }

        @Override
        public void a(String url, e_2 task, FileDownloadStatusFailReason failReason) {
            if (delegate != null) {
                delegate.a(url, task, failReason);
            }
        }
    }
}
