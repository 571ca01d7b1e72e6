/*
 * Base of the body decoders; it carries the target type, either read from the subclass's generic
 * argument or passed in directly.
 */
package com.didichuxing.foundation.converter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Decodes a response body into {@link #getType()}.
 */
public abstract class ResponseAdapter<T> {

    private final Type type;

    protected ResponseAdapter() {
        this.type = RequestConverter.typeArgument(getClass());
    }

    /**
     * For adapters created reflectively with a runtime type, such as a request's response type.
     */
    protected ResponseAdapter(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public abstract T convert(InputStream in) throws IOException;
}
