/*
 * Unchecked exception for a URL scheme that cannot be handled. The offending scheme is carried in
 * the message.
 */
package com.didichuxing.foundation.net;

/**
 * 无法识别的{@link URL URL}协议体
 *
 */
public class UnsupportedSchemeException extends RuntimeException {

    public UnsupportedSchemeException(final String scheme) {
        // For example, a scheme of "ftp" gives the message "Unsupported scheme: [ftp]".
        super("Unsupported scheme: [" + scheme + "]");
        mScheme = scheme;
    }

    private final String mScheme;

    private static final long serialVersionUID = 1483805501877757662L;
}
