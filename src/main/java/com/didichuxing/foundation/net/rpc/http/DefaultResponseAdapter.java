package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.converter.ResponseAdapter;
import com.didichuxing.foundation.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * Used without a response adapter annotation: null for a void or unknown type, else the body as
 * UTF-8 text.
 */
public class DefaultResponseAdapter extends ResponseAdapter<Object> {

    public DefaultResponseAdapter(Type type) {
        super(type);
    }

    @Override
    public Object convert(InputStream in) throws IOException {
        Type type = getType();
        if (type == null || type == void.class || type == Void.class) {
            return null;
        }
        return Streams.readFully(new InputStreamReader(in, "UTF-8"));
    }
}
