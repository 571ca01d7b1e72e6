package com.didichuxing.foundation.converter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Base of the request body encoders; {@link #getType()} is the subclass's type argument.
 */
public abstract class RequestConverter<T> implements Converter<T> {

    private final Type type;

    protected RequestConverter() {
        this.type = typeArgument(getClass());
    }

    public Type getType() {
        return type;
    }

    @Override
    public abstract InputStream convert(T value) throws IOException;

    /**
     * The type argument a class gives its generic superclass, or Object.class when it gives none.
     */
    static Type typeArgument(Class<?> c) {
        Type superclass = c.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if (!(type instanceof TypeVariable)) {
                return type;
            }
        }
        return Object.class;
    }
}
