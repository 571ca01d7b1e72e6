/*
 * Collects text fields and file parts, then sends them in one multipart/form-data POST. The body
 * holds all fields first, then the files in the order they were added, each streamed through a 64
 * KB buffer, and finally the closing boundary. Timeouts come from Config. For a 2xx status the
 * whole reply is read into memory. The connection is disconnected whether send returns or throws.
 */
package com.didichuxing.omega.sdk.crash;

import com.didichuxing.omega.sdk.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One multipart/form-data POST; returns the reply body for a 2xx status, else "".
 */
class HttpPoster {
    private final String url;
    /**
     * A random UUID makes the boundary unlikely to appear inside field values or file bytes. It is
     * fixed per instance, so every send of one poster uses the same boundary.
     */
    private final String boundary = "----omega" + UUID.randomUUID().toString().replace("-", "");
    private final List<String[]> fields = new ArrayList<String[]>();
    /**
     * Each entry is {field name, File}; send reads it back with a cast.
     */
    private final List<Object[]> files = new ArrayList<Object[]>();

    HttpPoster(String url) {
        this.url = url;
    }

    void addFile(String field, File file) {
        files.add(new Object[]{field, file});
    }

    void addField(String name, String value) {
        fields.add(new String[]{name, value});
    }

    String send() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout((int) Config.connectTimeoutMs);
            conn.setReadTimeout((int) Config.requestTimeoutMs);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Chunked mode sends the body as it is written instead of buffering it to compute
            // Content-Length, so large files need not fit in memory.
            conn.setChunkedStreamingMode(64 * 1024);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (String[] field : fields) {
                // Each field part is a boundary line, a disposition header, a blank line, the raw
                // UTF-8 value and a CRLF; names and values are not escaped.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                        + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
            }
            byte[] buffer = new byte[64 * 1024];
            for (Object[] part : files) {
                File file = (File) part[1];
                // The filename is the file's simple name, and every file part declares
                // application/octet-stream.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // A CRLF ends the part's bytes before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing "--" marks the last part.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Any status outside 200 to 299 gives "" without reading the reply body.
            if (code < 200 || code >= 300) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The reply is decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
