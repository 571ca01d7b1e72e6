package com.didichuxing.foundation.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Stream helpers; none of them closes the streams it is given, except closeQuietly.
 */
public final class Streams {

    private Streams() {
    }

    /**
     * Copies until the end of the input and returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readFully(Reader reader) throws IOException {
        StringBuilder buf = new StringBuilder();
        char[] chars = new char[4096];
        int n;
        while ((n = reader.read(chars)) != -1) {
            buf.append(chars, 0, n);
        }
        return buf.toString();
    }
}
