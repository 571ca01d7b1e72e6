package com.didichuxing.foundation.converter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes request parameters into a body stream.
 */
public interface Converter<T> {

    InputStream convert(T value) throws IOException;
}
