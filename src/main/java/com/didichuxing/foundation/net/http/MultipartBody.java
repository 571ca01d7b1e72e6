/*
 * Builds a multipart/form-data body. A Builder collects Parts, each holding a NamedBody plus its
 * header list. build() freezes them together with a boundary and a charset. writeTo emits each
 * part framed by "--boundary" lines and ends with "--boundary--". getContentLength runs the same
 * framing code against a discarding stream and adds the body lengths instead of writing them.
 * openStream buffers the whole written body in memory. Because writing is delegated to each body,
 * stream parts are used up by the first write.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.io.CountingOutputStream;
import com.didichuxing.foundation.net.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Multipart Body
 */
public class MultipartBody extends AbstractBody {

    /**
     * The boundary length is random, between 30 and 40 characters. Each character is drawn from
     * the 64 boundary characters, which contain no characters that need quoting in the media type.
     */
    static String generateBoundary() {
        final StringBuilder temp = new StringBuilder();
        final Random rand = new Random();
        final int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            temp.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return temp.toString();
    }

    /**
     * Only the encoded bytes, up to the buffer's remaining count, are copied out. This yields an
     * array that exactly fits the text.
     */
    private static byte[] encode(final Charset charset, final String string) {
        final ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
        final byte[] bytes = new byte[encoded.remaining()];
        System.arraycopy(encoded.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    private static void writeBytes(final byte[] b, final OutputStream out) throws IOException {
        out.write(b, 0, b.length);
    }

    private void writeString(final String s, final OutputStream out) throws IOException {
        // Framing and header text are encoded in the body's charset, the one its media type
        // declares, so a non-ASCII field or file name keeps its characters.
        out.write(encode(charset, s));
    }

    /**
     * One form field. Its header list is built once, at construction, and cannot be changed
     * afterwards.
     */
    public static class Part {

        /**
         * The name is assigned before buildContentDisposition runs, because that method reads
         * getName(). The body's media type must be non-null, or the Content-Type header fails with
         * NullPointerException.
         */
        public Part(final String name, final NamedBody body, final Header... headers) {
            this.name = name;
            this.body = body;

            final List<Header> list = new ArrayList<Header>();
            // Headers are written in this order: Content-Disposition, Content-Type,
            // Content-Transfer-Encoding, then any extra headers in the order given.
            list.add(new BasicHeader("Content-Disposition", buildContentDisposition(body)));
            list.add(new BasicHeader("Content-Type", body.getMediaType().toString()));
            list.add(new BasicHeader("Content-Transfer-Encoding", body.getTransferEncoding()));
            if (headers != null && headers.length > 0) {
                for (final Header header : headers) {
                    list.add(header);
                }
            }
            this.headers = Collections.unmodifiableList(list);
        }

        public String getName() {
            return name;
        }

        public List<Header> getHeaders() {
            return headers;
        }

        public NamedBody getBody() {
            return body;
        }

        /**
         * For example, name "avatar" with file name "a.png" gives: form-data; name="avatar";
         * filename="a.png". A null file name leaves out the filename attribute.
         */
        protected String buildContentDisposition(final NamedBody body) {
            final StringBuilder sb = new StringBuilder();
            sb.append("form-data; name=\"");
            sb.append(getName());
            sb.append("\"");
            final String fileName = body.getFileName();
            if (fileName != null) {
                sb.append("; filename=\"");
                sb.append(fileName);
                sb.append("\"");
            }
            return sb.toString();
        }

        private final String name;
        private final NamedBody body;
        private final List<Header> headers;
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * Copies the charset, the boundary and the parts, so a builder made from a body reproduces
         * the same framing. Parts added to it do not change the original body.
         */
        private Builder(final MultipartBody multipart) {
            charset = multipart.charset;
            boundary = multipart.boundary;
            parts.addAll(multipart.parts);
        }

        public String getBoundary() {
            return boundary;
        }

        public Builder addPart(final Part part) {
            parts.add(part);
            return this;
        }

        public Builder addBody(final String name, final NamedBody body) {
            return addPart(new Part(name, body));
        }

        public Builder addBytes(final String name, final byte[] bytes) {
            return addBody(name, new ByteArrayBody(bytes));
        }

        public Builder addFile(final String name, final File file) {
            return addBody(name, new FileBody(file));
        }

        public Builder addStream(final String name, final InputStream stream) {
            return addBody(name, new StreamBody(stream));
        }

        /**
         * The value is turned into text with String.valueOf, so null becomes the field text
         * "null".
         */
        public Builder addField(final String name, final Object value) {
            return addBody(name, new StringBody(String.valueOf(value)));
        }

        public MultipartBody build() {
            return new MultipartBody(this);
        }

        private Charset charset = Charsets.UTF_8;
        /**
         * Each new Builder draws its own boundary when it is created, not when build() is called.
         */
        private String boundary = MultipartBody.generateBoundary();
        private final List<Part> parts = new ArrayList<Part>();
    }

    private MultipartBody(final Builder builder) {
        // These fallbacks only apply when a builder field is null. Otherwise the builder's
        // boundary and charset are used as they are.
        boundary = builder.boundary != null ? builder.boundary : generateBoundary();
        charset = builder.charset != null ? builder.charset : Charsets.UTF_8;
        // Copies the builder's list, so parts added to that builder later do not appear in this
        // body.
        parts = Collections.unmodifiableList(new ArrayList<Part>(builder.parts));
    }

    @Override
    public MediaType getMediaType() {
        // For example, boundary "abc" with UTF-8 gives "multipart/form-data; boundary=abc;
        // charset=UTF-8".
        final StringBuilder sb = new StringBuilder();
        sb.append("multipart/form-data; boundary=");
        sb.append(boundary);
        if (charset != null) {
            sb.append("; charset=");
            sb.append(charset.name());
        }
        return MediaType.parse(sb.toString());
    }

    @Override
    public InputStream openStream() throws IOException {
        // The whole body, file contents included, is held in memory before the stream is returned.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeTo(os);
        return new ByteArrayInputStream(os.toByteArray());
    }

    @Override
    public long getContentLength() throws IOException {
        // -1 serves both as "not yet computed" and as "unknown". A body with a part of unknown
        // length is therefore counted again on every call.
        if (-1 != contentLength) {
            return contentLength;
        }
        // Discarding stream: only the framing is written to count its bytes, and each part adds
        // its body's own length, so no part is read; a part of unknown length makes it unknown.
        final OutputStream os = new OutputStream() {

            @Override
            public void write(final int oneByte) throws IOException {
            }
        };
        final CountingOutputStream counter = new CountingOutputStream(os);
        // Passing false makes writeParts skip the bodies and add their reported lengths instead.
        contentLength = writeParts(counter, false);
        return contentLength;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        writeParts(out, true);
    }

    /**
     * Each part is laid out as "--boundary", CRLF, each header line with CRLF, an optional
     * Content-Length line, a blank CRLF, the body, and CRLF. The body then closes with
     * "--boundary--" and CRLF.
     */
    private long writeParts(final OutputStream out, final boolean bodies) throws IOException {
        // Boundary characters are all ASCII, so with UTF-8 they encode the same as ASCII.
        final byte[] prefix = encode(charset, boundary);

        // The counter measures everything written through it. When counting, that is the framing
        // alone, because the bodies are skipped.
        final CountingOutputStream counter = new CountingOutputStream(out);
        long skipped = 0;

        /* encode each part */
        for (final Part part : parts) {
            writeString("--", counter);
            writeBytes(prefix, counter);
            writeString("\r\n", counter);

            /* encode headers */
            for (final Header header : part.getHeaders()) {
                writeString(header.toString(), counter);
                writeString("\r\n", counter);
            }

            // Asked before the body is written; a StreamBody's length is unknown, so its part gets
            // no Content-Length.
            final long bodyLength = part.getBody().getContentLength();
            if (-1 != bodyLength) {
                writeString("Content-Length: " + bodyLength, counter);
                writeString("\r\n", counter);
            }

            /* encode separator */
            writeString("\r\n", counter);

            /* encode body */
            if (bodies) {
                // The body writes straight into the counter. A StreamBody closes its stream here,
                // so writing the body again would read from a closed stream.
                part.getBody().writeTo(counter);
            } else if (-1 == bodyLength) {
                // One part of unknown length makes the whole body's length unknown. The method
                // stops counting at this point.
                return -1;
            } else {
                skipped += bodyLength;
            }

            /* encode newline */
            writeString("\r\n", counter);
        }

        /* encode last subfix */
        writeString("--", counter);
        // With no parts, only this closing line is written. For a 30-character boundary it is 2 +
        // 30 + 2 + 2 = 36 bytes.
        writeBytes(prefix, counter);
        writeString("--", counter);
        writeString("\r\n", counter);

        // Bytes written including framing, and the skipped bodies' lengths; writeTo does not use
        // this value.
        return counter.getCount() + skipped;
    }

    /**
     * The new builder keeps this body's boundary, charset and parts, so extra parts can be
     * appended to a copy.
     */
    public Builder builder() {
        return new Builder(this);
    }

    @Override
    public void close() throws IOException {
    }

    private final Charset charset;
    private final String boundary;
    private final List<Part> parts;
    /**
     * Cache for getContentLength. The value -1 means it has not been computed yet or is unknown.
     */
    private long contentLength = -1;

    /**
     * 64 characters, all ASCII.
     */
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
}
