/*
 * A single HTTP header, seen as a name and a value.
 */
package com.didichuxing.foundation.net.http;

/**
 * Http Header
 */
public interface Header {

    String getName();

    String getValue();
}
