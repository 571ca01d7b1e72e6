/*
 * Writes the given files into one new zip archive, copying each through an 8 KB buffer. The output
 * stream and each input stream are closed in finally blocks, even when a copy fails.
 */
package com.didichuxing.omega.sdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {
    /**
     * One entry per source file, named after the file, streamed through a small buffer.
     */
    public static void zip(String[] srcPaths, String zipPath) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            for (String path : srcPaths) {
                File file = new File(path);
                // Only the bare name is kept. Two sources with the same name in different
                // directories therefore produce duplicate entries, which ZipOutputStream rejects
                // with a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory; without it the zip cannot be read.
            out.close();
        }
    }
}
