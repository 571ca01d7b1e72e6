// Stand-in for the filedownloader task record (outside SDK): one per URL.
package com.didi.filedownloader;

public final class DownloadTask {
    final String url;
    final String path;
    volatile long downloaded;
    volatile long total = -1;

    DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** Bytes downloaded so far. */
    public long getDownloadedSize() {
        return downloaded;
    }

    /** Total bytes, -1 while unknown. */
    public long getTotalSize() {
        return total;
    }

    /** Absolute path of the saved file. */
    public String getFilePath() {
        return path;
    }
}
