/*
 * Multipart part backed by an in-memory byte array, with a known length and binary transfer
 * encoding.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte Array Body
 */
class ByteArrayBody extends ContentBody {

    public ByteArrayBody(final byte[] bytes) {
        // Without a media type, the part is sent as application/octet-stream with no file name.
        this(bytes, MediaType.OCTET_STREAM);
    }

    public ByteArrayBody(final byte[] bytes, final MediaType contentType) {
        this(bytes, contentType, null);
    }

    /**
     * The array is kept by reference. Changes made to it later show up in what is written.
     */
    public ByteArrayBody(final byte[] bytes, final MediaType contentType, final String fileName) {
        super(contentType, fileName);
        this.bytes = bytes;
    }

    @Override
    public long getContentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // The whole array is written at once. The AbstractBody stream copy is not used here.
        out.write(bytes);
    }

    @Override
    public InputStream openStream() throws IOException {
        // A new stream is made on each call, so the body can be read repeatedly.
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * Nothing is held open, so closing has no effect.
     */
    @Override
    public void close() throws IOException {
    }

    private final byte[] bytes;
}
