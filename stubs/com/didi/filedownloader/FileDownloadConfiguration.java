// Stand-in for the filedownloader configuration (outside SDK): immutable copy of the builder's values.
package com.didi.filedownloader;

import android.content.Context;

import java.io.File;

public final class FileDownloadConfiguration {
    final int maxTasks;
    final int retryCount;
    final boolean debug;
    final int connectTimeout;
    final String dir;

    private FileDownloadConfiguration(Builder builder) {
        maxTasks = builder.maxTasks;
        retryCount = builder.retryCount;
        debug = builder.debug;
        connectTimeout = builder.connectTimeout;
        dir = builder.dir;
    }

    public static final class Builder {
        private int maxTasks = 2;
        private int retryCount = 3;
        private boolean debug;
        private int connectTimeout = 15000;
        private String dir;

        public Builder(Context context) {
            File cache = context.getExternalCacheDir();
            dir = (cache != null ? cache : context.getCacheDir()).getPath();
        }

        /** Max concurrent downloads. */
        public Builder setMaxTasks(int maxTasks) {
            this.maxTasks = maxTasks;
            return this;
        }

        /** Retries after a failed attempt. */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /** Debug logging. */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Connect timeout in ms. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Download directory. */
        public Builder setDownloadDir(String dir) {
            this.dir = dir;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
