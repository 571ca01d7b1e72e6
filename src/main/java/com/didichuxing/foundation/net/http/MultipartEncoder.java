/*
 * Turns a request object into a multipart/form-data stream. A Map is copied with its keys made
 * into strings. Any other object is first turned into a map by ObjectMaps.toMap. Each value is
 * then mapped to a part according to its runtime type. The parts are built on a copy of one
 * long-lived builder, so every stream shares the boundary that getBoundary reports.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.converter.RequestConverter;
import com.didichuxing.foundation.util.ObjectMaps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Key-Value encoder in multipart/form-data encode
 */
public class MultipartEncoder extends RequestConverter<Object> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public InputStream convert(final Object body) throws IOException {
        final Map<String, Object> params;
        // The map's ordering kind is kept. TreeMap sorts by the string keys (the original
        // comparator is not carried over), LinkedHashMap keeps insertion order, and any other map
        // uses HashMap order.
        if (body instanceof Map) {
            if (body instanceof TreeMap) {
                params = new TreeMap<String, Object>();
            } else if (body instanceof LinkedHashMap) {
                params = new LinkedHashMap<String, Object>();
            } else {
                params = new HashMap<String, Object>();
            }

            for (final Map.Entry<Object, Object> param : ((Map<Object, Object>) body).entrySet()) {
                // Keys are made into strings with String.valueOf, so a null key becomes "null".
                // Keys that become the same string keep the value seen last.
                params.put(String.valueOf(param.getKey()), param.getValue());
            }
        } else {
            params = ObjectMaps.toMap(body, true);
        }

        // This is a copy of the field builder, whose part list stays empty. Each conversion starts
        // with no parts but uses the same boundary and charset.
        final MultipartBody.Builder builder = this.builder.build().builder();
        for (final Map.Entry<String, Object> param : params.entrySet()) {
            final String name = param.getKey();
            final Object value = param.getValue();
            // The branches are checked in order: byte[], File, InputStream, NamedBody. Anything
            // else, null included, becomes a text field through String.valueOf.
            if (value instanceof byte[]) {
                builder.addBytes(name, (byte[]) value);
            } else if (value instanceof File) {
                builder.addFile(name, (File) value);
            } else if (value instanceof InputStream) {
                builder.addStream(name, (InputStream) value);
            } else if (value instanceof NamedBody) {
                builder.addBody(name, (NamedBody) value);
            } else {
                builder.addField(name, value);
            }
        }

        // The whole multipart body is written into memory here. Any InputStream values are read
        // and closed during this call.
        return builder.build().openStream();
    }

    /**
     * Matches the boundary in every stream convert returns, because each conversion's builder is
     * copied from this one.
     */
    public String getBoundary() {
        return builder.getBoundary();
    }

    /**
     * Parts are never added to this builder. It only holds the boundary and charset that are
     * shared across conversions.
     */
    private final MultipartBody.Builder builder = new MultipartBody.Builder();
}
