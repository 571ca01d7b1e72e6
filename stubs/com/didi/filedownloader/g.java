// Stand-in for the filedownloader configuration (outside SDK): immutable copy of the builder's values.
package com.didi.filedownloader;

import android.content.Context;

import java.io.File;

public final class g {
    final int maxTasks;
    final int retryCount;
    final boolean debug;
    final int connectTimeout;
    final String dir;

    private g(a builder) {
        maxTasks = builder.maxTasks;
        retryCount = builder.retryCount;
        debug = builder.debug;
        connectTimeout = builder.connectTimeout;
        dir = builder.dir;
    }

    public static final class a {
        private int maxTasks = 2;
        private int retryCount = 3;
        private boolean debug;
        private int connectTimeout = 15000;
        private String dir;

        public a(Context context) {
            File cache = context.getExternalCacheDir();
            dir = (cache != null ? cache : context.getCacheDir()).getPath();
        }

        /** Max concurrent downloads. */
        public a a(int maxTasks) {
            this.maxTasks = maxTasks;
            return this;
        }

        /** Retries after a failed attempt. */
        public a b(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /** Debug logging. */
        public a a(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Connect timeout in ms. */
        public a e(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Download directory. */
        public a a(String dir) {
            this.dir = dir;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
