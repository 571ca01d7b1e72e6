package com.didichuxing.foundation.net;

import java.io.File;
import java.net.URLConnection;

/**
 * A media type such as "text/plain; charset=UTF-8", kept as its text.
 */
public final class MediaType {

    public static final MediaType OCTET_STREAM = parse("application/octet-stream");

    private final String text;

    private MediaType(String text) {
        this.text = text;
    }

    /**
     * Null when the text before any ';' is not "type/subtype"; parameters are kept.
     */
    public static MediaType parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        int semicolon = value.indexOf(';');
        String type = (semicolon < 0 ? value : value.substring(0, semicolon)).trim();
        int slash = type.indexOf('/');
        if (slash <= 0 || slash == type.length() - 1 || type.indexOf('/', slash + 1) >= 0) {
            return null;
        }
        return new MediaType(value);
    }

    /**
     * Guessed from the file name; null when unknown.
     */
    public static MediaType fromFile(File file) {
        return file == null ? null : parse(URLConnection.guessContentTypeFromName(file.getName()));
    }

    @Override
    public String toString() {
        return text;
    }
}
