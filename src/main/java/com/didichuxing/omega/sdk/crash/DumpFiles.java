/*
 * File helpers for uploading a heap dump, all under the omega_upload directory in the app's files
 * dir; that directory is created on first access. splitFile cuts a file into numbered ".temp"
 * parts beside it, using the same bounded copy as copyFile. deleteDir removes a tree depth-first.
 */
package com.didichuxing.omega.sdk.crash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the heap dump upload, all in <filesDir>/omega_upload.
 */
class DumpFiles {

    static File getUploadDir(Context context) {
        File dir = new File(context.getFilesDir(), "omega_upload");
        dir.mkdirs();
        return dir;
    }

    static File getHprofFile(Context context) {
        return new File(getUploadDir(context), "omega.hprof");
    }

    static void deleteDir(String path) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the delete below runs.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f.getAbsolutePath());
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // result of each delete is ignored.
        new File(path).delete();
    }

    static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Long.MAX_VALUE makes copy run until the end of the input.
                copy(in, out, Long.MAX_VALUE);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Splits src into parts of at most partBytes beside it, named "<name without extension>-<n>.temp".
     *
     * @return the parts' simple names
     */
    static String[] splitFile(File src, long partBytes) throws IOException {
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 keeps the whole name, so ".hprof" stays ".hprof", while "omega.hprof"
        // gives "omega".
        String base = dot > 0 ? name.substring(0, dot) : name;
        List<String> parts = new ArrayList<String>();
        InputStream in = new FileInputStream(src);
        try {
            // For example, 250 bytes with partBytes 100 gives parts of 100, 100 and 50 bytes,
            // named omega-1.temp to omega-3.temp. An empty file gives no parts.
            for (long left = src.length(); left > 0; left -= partBytes) {
                String part = base + "-" + (parts.size() + 1) + ".temp";
                OutputStream out = new FileOutputStream(new File(src.getParentFile(), part));
                try {
                    // The same input stream carries over from one iteration to the next, so each
                    // part starts where the previous one stopped.
                    copy(in, out, Math.min(left, partBytes));
                } finally {
                    out.close();
                }
                parts.add(part);
            }
        } finally {
            in.close();
        }
        return parts.toArray(new String[parts.size()]);
    }

    static boolean isOutOfMemory(Throwable e) {
        return HprofDumper.isOutOfMemory(e);
    }

    private static void copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        // Each read asks for no more than the remaining count, so no byte beyond max is taken from
        // in. The int cast cannot overflow, because the minimum is at most 65536.
        while (max > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, max))) > 0) {
            out.write(buffer, 0, n);
            max -= n;
        }
    }
}
