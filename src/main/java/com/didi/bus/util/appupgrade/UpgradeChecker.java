/*
 * Decides, from a remote feature switch, whether a newer app version exists, and drives the
 * download of its package. checkUpgrade reads the minimum and current versions, the URL and the
 * release notes from the switch's params. It compares the versions with the installed version name
 * and opens DownLoadFragment as either a forced or an optional upgrade. startDownload reconfigures
 * the shared downloader on every call, then registers the status listener and starts the URL.
 * DownloadListenerProxy forwards each downloader callback to a delegate; on completion it first
 * hands the file path to UpgradeStore.
 */
package com.didi.bus.util.appupgrade;

import android.os.Environment;

import com.didi.bus.DDGJApplication;
import com.didi.bus.PageNavigator;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.VersionUtil;
import com.didi.filedownloader.DownloadTask;
import com.didi.filedownloader.FileDownloadConfiguration;
import com.didi.filedownloader.FileDownloader;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.apollo.sdk.FeatureValue;

import java.io.File;

public final class UpgradeChecker {

    /**
     * Runs on every startDownload, so init is repeated with up to 3 parallel tasks, 5 retries, a
     * connect timeout of 2500 and debug output on.
     */
    private static void configureDownloader() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(DDGJApplication.getInstance());
        builder.setMaxTasks(3);
        builder.setRetryCount(5);
        builder.setDebug(true);
        builder.setConnectTimeout(2500);

        // default path
        File file = new File(Environment.getExternalStorageDirectory(), "Android");
        file = new File(file, "data");
        file = new File(file, DDGJApplication.getInstance().getPackageName());
        file = new File(file, "cache");
        builder.setDownloadDir(file.getPath());
        FileDownloadConfiguration configuration = builder.build();

        FileDownloader.init(configuration);
    }

    public static void startDownload(String downloadUrl, OnFileDownloadStatusListener listener) {
        configureDownloader();
        // The listener is registered before start so that it receives the first status callbacks
        // of this URL.
        FileDownloader.setStatusListener(listener);
        FileDownloader.start(downloadUrl);
    }

    public static void checkUpgrade(final PageNavigator pageNav) {
        FeatureValue feature = com.didichuxing.apollo.sdk.FeatureCenter.getFeature("DDGJ_Version_upgrades");
        // When the switch is not allowed, nothing is read or shown.
        if (feature.isAllowed()) {
            String assetVersion = SystemUtil.getVersionName(DDGJApplication.getInstance());

            com.didichuxing.apollo.sdk.FeatureParams configData = feature.getParams();
            // Missing version keys fall back to the installed version name; a missing URL or
            // missing notes fall back to an empty string.
            String minVersion = configData.getString("min_version", assetVersion);
            String version = configData.getString("current_version", assetVersion);
            String url = configData.getString("url", "");
            String instructions = configData.getString("instructions", "");

            BusLog.lscLogger.info("LocalVersion: %s, MinVersion: %s, CurrentVersion: %s",
                    "LocalVersion: " + SystemUtil.getVersionName(pageNav.context), minVersion, version);

            // With no URL, or with both versions blank, there is nothing to offer and the check
            // ends.
            if (VersionUtil.isBlank(url) || (VersionUtil.isBlank(minVersion) && VersionUtil.isBlank(version))) {
                return;
            }
            boolean isMinVersionUpgrade = false;
            // A version counts as newer only when compareVersion against the installed name
            // returns exactly 1.
            if (!VersionUtil.isBlank(minVersion) && VersionUtil.compareVersion(minVersion, assetVersion) == 1) {
                isMinVersionUpgrade = true;
            }
            boolean isCurrentVersionUpgrade = false;
            if (!VersionUtil.isBlank(version) && VersionUtil.compareVersion(version, assetVersion) == 1) {
                isCurrentVersionUpgrade = true;
            }
            // The version checks are combined here. If only the current-version check passes,
            // cancel is true and the close button shows. If the minimum-version check passes,
            // cancel is false and the dialog can only download.
            if (!isMinVersionUpgrade && !isCurrentVersionUpgrade) {
                return;
            }
            // The title always shows current_version, even when the forced flag came from
            // min_version.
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

    /**
     * Fallback listener used when the activity supplies no wrapped listener; a null delegate is
     * allowed, since every callback checks it.
     */
    public static class DownloadListenerProxy implements OnFileDownloadStatusListener {

        PageNavigator host;
        OnFileDownloadStatusListener delegate;

        public DownloadListenerProxy(PageNavigator host, OnFileDownloadStatusListener delegate) {
            this.delegate = delegate;
            this.host = host;
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadTask task) {
            if (delegate != null) {
                delegate.onFileDownloadStatusWaiting(task);
            }
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadTask task) {
            if (delegate != null) {
                delegate.onFileDownloadStatusPreparing(task);
            }
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadTask task) {
            if (delegate != null) {
                delegate.onFileDownloadStatusPrepared(task);
            }
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadTask task, float speed, long remain) {
            if (delegate != null) {
                delegate.onFileDownloadStatusDownloading(task, speed, remain);
            }
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadTask task) {
            if (delegate != null) {
                delegate.onFileDownloadStatusPaused(task);
            }
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadTask task) {
            // UpgradeStore receives the file path before the delegate hears of completion; host
            // must still hold a usable context here.
            UpgradeStore.onApkDownloaded(host.context, task.getFilePath());
            if (delegate != null) {
                delegate.onFileDownloadStatusCompleted(task);
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadTask task, FileDownloadStatusFailReason failReason) {
            if (delegate != null) {
                delegate.onFileDownloadStatusFailed(url, task, failReason);
            }
        }
    }
}
