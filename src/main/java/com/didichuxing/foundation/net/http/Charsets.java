/*
 * Shared charset constants. Classes that implement the interface, such as ContentBody, can refer
 * to them without qualification.
 */
package com.didichuxing.foundation.net.http;

import java.nio.charset.Charset;

/**
 * 各种常用的字符集
 *
 */
interface Charsets {

    static final Charset US_ASCII = Charset.forName("US-ASCII");

    static final Charset UTF_8 = Charset.forName("UTF-8");

    static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
}
