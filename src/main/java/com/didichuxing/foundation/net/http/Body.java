/*
 * Contract for an HTTP body: its media type, transfer encoding, length, a stream over its content,
 * and a way to write that content.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MediaType;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Http Body
 */
public interface Body extends Closeable {

    void writeTo(OutputStream out) throws IOException;

    MediaType getMediaType();

    String getTransferEncoding();

    /**
     * -1 stands for an unknown length, as AbstractBody's default returns.
     */
    long getContentLength() throws IOException;

    InputStream openStream() throws IOException;
}
