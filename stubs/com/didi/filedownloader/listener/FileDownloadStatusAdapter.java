// Stand-in for the filedownloader listener adapter (outside SDK): every callback does nothing.
package com.didi.filedownloader.listener;

import com.didi.filedownloader.DownloadTask;

public abstract class FileDownloadStatusAdapter implements OnFileDownloadStatusListener {
    @Override
    public void onFileDownloadStatusWaiting(DownloadTask task) {
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadTask task) {
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadTask task) {
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadTask task, float speed, long remain) {
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadTask task) {
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadTask task) {
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadTask task, FileDownloadStatusFailReason failReason) {
    }
}
