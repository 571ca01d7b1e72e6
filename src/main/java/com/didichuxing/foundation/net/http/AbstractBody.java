/*
 * Base for HTTP bodies. It supplies writeTo, which copies whatever openStream returns. Its
 * defaults report no transfer encoding and an unknown length of -1. The static factories wrap a
 * byte array region as a body.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.io.Streams;
import com.didichuxing.foundation.net.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 抽象Body
 */
public abstract class AbstractBody implements Body {

    /**
     * 从字节数组创建一个Body。
     * <p>
     * 注意该方法只保存指定字节数组的引用，而没有复制它。
     *
     * @param contentType Content-Type
     * @param bytes 字节数组
     * @param offset 偏移量
     * @param length 长度
     * @return Body
     */
    public static AbstractBody fromBytes(final MediaType contentType, final byte[] bytes, final int offset,
            final int length) {
        // The anonymous body captures the array, offset and length. Each openStream call makes a
        // new stream over that region, so it can be read any number of times.
        return new AbstractBody() {

            @Override
            public void close() throws IOException {
            }

            @Override
            public long getContentLength() throws IOException {
                // Reports the region's length rather than bytes.length. For example, offset 4 and
                // length 10 on a 100-byte array gives 10.
                return length;
            }

            @Override
            public MediaType getMediaType() {
                return contentType;
            }

            @Override
            public InputStream openStream() throws IOException {
                return new ByteArrayInputStream(bytes, offset, length);
            }

        };
    }

    /**
     * 从字节数组创建一个Body。
     * <p>
     * 注意该方法只保存指定字节数组的引用，而没有复制它。
     *
     * @param contentType Content-Type
     * @param bytes 字节数组
     * @return Body
     */
    public static AbstractBody fromBytes(final MediaType contentType, final byte[] bytes) {
        // A null array throws NullPointerException here, when bytes.length is read.
        return fromBytes(contentType, bytes, 0, bytes.length);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // A new stream is opened from the subclass for each write. It is copied to out in full and
        // then closed, while out is left open.
        final InputStream in = openStream();
        Streams.copy(in, out);
        Streams.closeQuietly(in);
    }

    @Override
    public String getTransferEncoding() {
        return null;
    }

    @Override
    public long getContentLength() throws IOException {
        // -1 means the length is unknown. MultipartBody checks for this value to decide whether a
        // part gets a Content-Length header.
        return -1;
    }
}
