/*
 * Serializes a request object to JSON with Gson for the RPC layer, using the converter's declared
 * type.
 */
package com.didi.bus.net;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GsonRequestConverter extends com.didichuxing.foundation.converter.RequestConverter<Object> {
    @Override
    public InputStream convert(Object request) throws IOException {
        String result = "";
        try {
            // Errors are printed and swallowed, so the stream is built from the initial result
            // instead of an exception reaching the caller.
            result = new GsonBuilder().create().toJson(request, getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset.
        return new ByteArrayInputStream(result.getBytes());
    }
}
