/*
 * A static unbounded queue takes records from callers on any thread. One daemon thread takes each
 * record, serializes it as a single JSON line and appends it to a file. When an append would push
 * the file past the byte limit, the file is read back, its oldest lines are dropped until the new
 * line fits, and it is rewritten before the append. removeQueued can withdraw a record only while
 * it is still queued.
 */
package com.didichuxing.omega.sdk.common.backend;

import android.content.Context;
import android.content.Intent;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.record.Record;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.crash.UploadDumpService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stores queued records, one JSON line each, in <filesDir>/omega/records, within
 * Config.maxStorageBytes. At start it also runs UploadDumpService for dumps of an earlier crash.
 */
public class BackendThread extends Thread {
    /**
     * Its capacity is Integer.MAX_VALUE, so offer in practice neither blocks nor fails.
     */
    private static final LinkedBlockingQueue<Record> queue = new LinkedBlockingQueue<Record>();

    private final File file;

    private BackendThread(File file) {
        super("OmegaBackend");
        // Daemon, so the thread blocked in take() does not keep the process alive.
        setDaemon(true);
        this.file = file;
    }

    public static void startThread(Context context) {
        File dir = new File(context.getFilesDir(), "omega");
        // The result is ignored; if the directory is missing, opening the file fails later in
        // store and the error is logged for each record.
        dir.mkdirs();
        new BackendThread(new File(dir, "records")).start();
        try {
            // This starts after the writer thread, and a failure here is only logged.
            context.startService(new Intent(context, UploadDumpService.class));
        } catch (Exception e) {
            Logger.warn("start UploadDumpService fail.", e);
        }
    }

    public static void enqueue(Record record) {
        queue.offer(record);
    }

    /**
     * The queue's iterator is weakly consistent, so removal can run while the writer takes
     * records; a record already taken is not affected.
     */
    public static void removeQueued(String eventId) {
        Iterator<Record> it = queue.iterator();
        while (it.hasNext()) {
            if (eventId.equals(it.next().getEventId())) {
                it.remove();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Only an interrupt ends the loop; any other failure, such as a JSON or I/O error,
                // loses that one record and the loop goes on.
                store(queue.take().toJson().toString() + "\n");
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                Logger.warn("store record fail.", t);
            }
        }
    }

    private void store(String line) throws Exception {
        byte[] bytes = line.getBytes("UTF-8");
        // file.length() is 0 while the file does not exist, so the first write never trims.
        if (file.length() + bytes.length > Config.maxStorageBytes) {
            LinkedList<String> lines = new LinkedList<String>();
            // size starts at the new line and then adds each stored line plus one newline byte;
            // for example, with limit 100, a new line of 30 and stored lines of 40 and 50, size is
            // 122, and dropping the first line leaves 81, which fits.
            long size = bytes.length;
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String l;
                while ((l = reader.readLine()) != null) {
                    lines.add(l);
                    size += l.getBytes("UTF-8").length + 1;
                }
            } finally {
                reader.close();
            }
            // If the new line alone exceeds the limit, every old line is dropped and the line is
            // still appended.
            while (!lines.isEmpty() && size > Config.maxStorageBytes) {
                size -= lines.removeFirst().getBytes("UTF-8").length + 1;
            }
            StringBuilder kept = new StringBuilder();
            for (String l : lines) {
                kept.append(l).append('\n');
            }
            // This rewrites the file with only the kept lines; the append below then adds the new
            // line.
            write(kept.toString().getBytes("UTF-8"), false);
        }
        write(bytes, true);
    }

    private void write(byte[] bytes, boolean append) throws Exception {
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
