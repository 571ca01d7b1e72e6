/*
 * Reads the whole response body as text and parses it with Gson into the type the RPC layer
 * supplies, substituting a fixed error body when parsing fails.
 */
package com.didi.bus.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public final class GsonResponseConverter<T> extends com.didichuxing.foundation.converter.ResponseAdapter<T> {
    protected GsonResponseConverter() {
    }

    public GsonResponseConverter(Type type) {
        super(type);
    }

    @Override
    public T convert(InputStream input) throws IOException {
        String result = readStream(input);
        try {
            // The fallback JSON sets errno to 1001, so a type based on DGCBaseResponse reports
            // isSuccess false instead of the call failing.
            return new Gson().fromJson(result, getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to an error response when the body cannot be parsed.
            return new Gson().fromJson("{\"errno\":1001,\"errmsg\":\"Gson解析数据异常！\"}", getType());
        }
    }

    private static String readStream(InputStream is) throws IOException {
        // The reader is built without an explicit charset, so the platform default decodes the
        // body.
        return com.didichuxing.foundation.io.Streams.readFully(new InputStreamReader(is));
    }
}
