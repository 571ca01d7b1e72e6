// Stand-in for the filedownloader status callbacks (outside SDK); all arrive on the main thread.
package com.didi.filedownloader.listener;

import com.didi.filedownloader.DownloadTask;

public interface OnFileDownloadStatusListener {
    /** Waiting. */
    void onFileDownloadStatusWaiting(DownloadTask task);

    /** Preparing (connecting). */
    void onFileDownloadStatusPreparing(DownloadTask task);

    /** Prepared (headers arrived). */
    void onFileDownloadStatusPrepared(DownloadTask task);

    /** Downloading: speed in KB/s, seconds left. */
    void onFileDownloadStatusDownloading(DownloadTask task, float speed, long remain);

    /** Paused. */
    void onFileDownloadStatusPaused(DownloadTask task);

    /** Completed. */
    void onFileDownloadStatusCompleted(DownloadTask task);

    /** Failed after the last retry. */
    void onFileDownloadStatusFailed(String url, DownloadTask task, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {
        public FileDownloadStatusFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
