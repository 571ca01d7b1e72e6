/*
 * Multipart part whose content is read from a file when it is written. The length comes from the
 * file's size, and the file name is the default part file name.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.io.Streams;
import com.didichuxing.foundation.net.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件Body
 *
 */
class FileBody extends ContentBody {

    public FileBody(final File file) {
        // The media type is derived from the file by MediaType.fromFile.
        this(file, MediaType.fromFile(file));
    }

    public FileBody(final File file, final MediaType contentType) {
        // A null file gives a null file name rather than failing here.
        this(file, contentType, file == null ? null : file.getName());
    }

    public FileBody(final File file, final MediaType contentType, final String fileName) {
        // A missing media type falls back to application/octet-stream, so Part always has a
        // Content-Type to write.
        super(contentType == null ? MediaType.OCTET_STREAM : contentType, fileName);
        this.file = file;
    }

    @Override
    public long getContentLength() {
        // File.length returns 0 for a missing file. In that case the length read here disagrees
        // with the failure that writeTo will meet.
        return file.length();
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // Each write opens its own stream and closes it in the finally block, even when copying
        // fails.
        final FileInputStream in = new FileInputStream(file);
        try {
            Streams.copy(in, out);
        } finally {
            Streams.closeQuietly(in);
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        // The last opened stream is kept so that close can release it. A second call replaces the
        // reference without closing the earlier stream.
        return this.stream = new FileInputStream(file);
    }

    @Override
    public void close() throws IOException {
        // The reference is cleared after closing, so a repeated close does nothing.
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    private final File file;
    private InputStream stream;
}
