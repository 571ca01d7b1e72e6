/*
 * Passes writes through to the wrapped stream and keeps a running total of the bytes written.
 */
package com.didichuxing.foundation.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes through and counts them.
 */
public class CountingOutputStream extends FilterOutputStream {

    /**
     * A single total for both write methods; it is not synchronized.
     */
    private long count;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public long getCount() {
        return count;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }
}
