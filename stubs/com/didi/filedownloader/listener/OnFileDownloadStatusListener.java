// Stand-in for the filedownloader status callbacks (outside SDK); all arrive on the main thread.
package com.didi.filedownloader.listener;

import com.didi.filedownloader.e_2;

public interface OnFileDownloadStatusListener {
    /** Waiting. */
    void a(e_2 task);

    /** Preparing (connecting). */
    void b(e_2 task);

    /** Prepared (headers arrived). */
    void c(e_2 task);

    /** Downloading: speed in KB/s, seconds left. */
    void a(e_2 task, float speed, long remain);

    /** Paused. */
    void d(e_2 task);

    /** Completed. */
    void e(e_2 task);

    /** Failed after the last retry. */
    void a(String url, e_2 task, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {
        public FileDownloadStatusFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
