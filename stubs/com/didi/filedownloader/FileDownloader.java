// Stand-in for the filedownloader facade (outside SDK): real HTTP downloads to files with
// HttpURLConnection on a thread pool; every callback is posted to the main thread.
package com.didi.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.didi.filedownloader.listener.OnFileDownloadStatusListener;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final int READ_TIMEOUT = 30000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> running = new HashSet<>();
    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    private static volatile OnFileDownloadStatusListener listener;

    private FileDownloader() {
    }

    /** Sets or replaces the configuration; running downloads keep theirs. */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
    }

    /** Sets the one current listener, replacing the previous one. */
    public static void setStatusListener(OnFileDownloadStatusListener statusListener) {
        listener = statusListener;
    }

    /** Starts downloading url unless it is already running. */
    public static synchronized void start(String url) {
        if (config == null) {
            throw new IllegalStateException("filedownloader is not configured");
        }
        if (!running.add(url)) {
            return;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(config.maxTasks);
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        final FileDownloadConfiguration cfg = config;
        final DownloadTask task = new DownloadTask(url, new File(cfg.dir, name).getAbsolutePath());
        post(task, 'a', 0, 0, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(cfg, task);
            }
        });
    }

    private static void download(FileDownloadConfiguration cfg, DownloadTask task) {
        post(task, 'b', 0, 0, null);
        File target = new File(task.path);
        File tmp = new File(task.path + ".tmp");
        IOException error = null;
        for (int attempt = 0; attempt <= cfg.retryCount; attempt++) {
            try {
                fetch(cfg, task, tmp);
                if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                    throw new IOException("cannot rename " + tmp + " to " + target);
                }
                error = null;
                break;
            } catch (IOException e) {
                error = e;
                if (cfg.debug) {
                    Log.d(TAG, "attempt " + attempt + " failed: " + task.url, e);
                }
            }
        }
        synchronized (FileDownloader.class) {
            running.remove(task.url);
        }
        if (error == null) {
            post(task, 'e', 0, 0, null);
        } else {
            tmp.delete();
            post(task, 'f', 0, 0, new FileDownloadStatusFailReason(error.getMessage(), error));
        }
    }

    private static void fetch(FileDownloadConfiguration cfg, DownloadTask task, File tmp) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        conn.setConnectTimeout(cfg.connectTimeout);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            task.total = conn.getContentLength();
            task.downloaded = 0;
            post(task, 'c', 0, 0, null);
            File dir = tmp.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long start = System.nanoTime() / 1000000L;
            long lastReport = start - PROGRESS_INTERVAL_MS;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.downloaded += n;
                    long now = System.nanoTime() / 1000000L;
                    if (task.total > 0 && (now - lastReport >= PROGRESS_INTERVAL_MS || task.downloaded == task.total)) {
                        lastReport = now;
                        float speed = task.downloaded / 1024f * 1000f / Math.max(1, now - start);
                        long remain = (long) ((task.total - task.downloaded) / 1024f / Math.max(speed, 0.001f));
                        post(task, 'p', speed, remain, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Posts one callback to the listener that is current when it runs on the main thread. */
    private static void post(final DownloadTask task, final char kind, final float speed, final long remain,
                             final FileDownloadStatusFailReason reason) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                OnFileDownloadStatusListener l = listener;
                if (l == null) {
                    return;
                }
                switch (kind) {
                    case 'a': l.onFileDownloadStatusWaiting(task); break;
                    case 'b': l.onFileDownloadStatusPreparing(task); break;
                    case 'c': l.onFileDownloadStatusPrepared(task); break;
                    case 'p': l.onFileDownloadStatusDownloading(task, speed, remain); break;
                    case 'e': l.onFileDownloadStatusCompleted(task); break;
                    default: l.onFileDownloadStatusFailed(task.url, task, reason); break;
                }
            }
        });
    }
}
