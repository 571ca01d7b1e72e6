/*
 * Turns a Map, or any other object first converted to a map by ObjectMaps.toMap, into URL-encoded
 * form text and returns it as a byte stream. Entries are written in the map's iteration order,
 * each key and value UTF-8 URL-encoded, with pairs joined by '&'. Collections and arrays expand
 * into one pair per element.
 */
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.converter.RequestConverter;
import com.didichuxing.foundation.util.ObjectMaps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * {@link FormEncoder} 用于将 Map 或 POJO 对象，编码为 URL 编码的表单流
 */
public final class FormEncoder extends RequestConverter<Object> {

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream convert(Object parameter) throws IOException {
        StringBuilder buf = new StringBuilder();
        Map<Object, Object> parameters;
        if (parameter instanceof Map) {
            // Keys need not be strings, because each key is written through String.valueOf below.
            parameters = (Map<Object, Object>) parameter;
        } else {
            parameters = ObjectMaps.toMap(parameter, true);
        }
        for (Iterator<Map.Entry<Object, Object>> iterator = parameters.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<Object, Object> entry = iterator.next();
            // An entry with a null key or a null value is dropped entirely, so {a=null, b=1}
            // encodes as just b=1.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            String key = URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8");
            Object value = entry.getValue();
            // A collection or array repeats the key once per element: tags=[x, "y z"] gives
            // tags=x&tags=y+z, since URLEncoder turns a space into '+'. An empty one writes
            // nothing, not even the key.
            if (value instanceof Collection || value.getClass().isArray()) {
                // java.lang.reflect.Array only accepts arrays
                if (value instanceof Collection) {
                    value = ((Collection<?>) value).toArray();
                }
                int n = Array.getLength(value);
                if (n > 0) {
                    // Pairs are joined by '&', put before a pair whenever one came before it.
                    buf.append(buf.length() > 0 ? "&" : "").append(key);
                    buf.append('=').append(URLEncoder.encode(String.valueOf(Array.get(value, 0)), "UTF-8"));
                    for (int i = 1; i < n; i++) {
                        buf.append('&');
                        buf.append(key);
                        buf.append('=')
                           .append(URLEncoder.encode(String.valueOf(Array.get(value, i)), "UTF-8"));
                    }
                }
            }
            else {
                buf.append(buf.length() > 0 ? "&" : "").append(key);
                buf.append("=");
                // Any other value is written through String.valueOf, so a nested map or POJO
                // becomes its toString text.
                buf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        // URLEncoder output holds only ASCII characters, so the platform default charset used by
        // getBytes() gives the same bytes wherever that charset is ASCII-compatible. An empty or
        // all-null input yields an empty stream.
        return new ByteArrayInputStream(buf.toString().getBytes());
    }
}
