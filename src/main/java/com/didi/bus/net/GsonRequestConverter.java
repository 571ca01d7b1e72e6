package com.didi.bus.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GsonRequestConverter extends com.didichuxing.foundation.a.b<Object> {
    @Override // com.didichuxing.foundation.a.b
    public InputStream a(Object request) throws IOException {
        // If serialization throws, result keeps its empty initial value and a zero-length stream
        // is returned instead of an exception.
        String result = "";
        try {
            result = new GsonBuilder().create().toJson(request, b());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // getBytes uses the platform default charset.
        return new ByteArrayInputStream(result.getBytes());
    }
}
