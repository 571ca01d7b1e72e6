// Stand-in for the filedownloader task record (outside SDK): one per URL.
package com.didi.filedownloader;

public final class e_2 {
    final String url;
    final String path;
    volatile long downloaded;
    volatile long total = -1;

    e_2(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** Bytes downloaded so far. */
    public long c() {
        return downloaded;
    }

    /** Total bytes, -1 while unknown. */
    public long h() {
        return total;
    }

    /** Absolute path of the saved file. */
    public String o() {
        return path;
    }
}
