/*
 * Multipart part wrapping a caller-supplied input stream. Its length is unknown, so the part gets
 * no Content-Length header and MultipartBody's total length becomes unknown. The stream can be
 * written only once.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream Body
 */
class StreamBody extends ContentBody {

    public StreamBody(final InputStream input) {
        // Without a media type, the part is sent as application/octet-stream with no file name.
        this(input, MediaType.OCTET_STREAM);
    }

    public StreamBody(final InputStream input, final MediaType contentType) {
        this(input, contentType, null);
    }

    public StreamBody(final InputStream input, final MediaType contentType, final String fileName) {
        super(contentType, fileName);
        stream = input;
    }

    @Override
    public long getContentLength() {
        // Unknown: available() counts only bytes readable without blocking, which can be less
        // than the whole stream.
        return -1;
    }

    @SuppressWarnings("resource")
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // The stream is copied in 4096-byte chunks until read returns -1.
        final byte[] tmp = new byte[4096];
        int len;
        try {
            while ((len = stream.read(tmp)) != -1) {
                out.write(tmp, 0, len);
            }
            // The flush pushes any buffered output on to out after the last chunk.
            out.flush();
        } finally {
            // The stream is closed even when a read or write fails, so the body cannot be written
            // a second time.
            stream.close();
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        // The same wrapped stream is returned each time rather than a new one, so bytes read
        // through it are no longer there for writeTo.
        return stream;
    }

    @Override
    public void close() throws IOException {
        // Closes the caller's stream. A stream that was already closed, for example by writeTo, is
        // closed again.
        stream.close();
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    private final InputStream stream;
}
