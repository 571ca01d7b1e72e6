package com.didichuxing.foundation.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Gson gson} 适配器
 */
public class GsonAdapter {

    /**
     * Parser the nested adapters use to turn org.json text back into a Gson tree.
     */
    private JsonParser parser = new JsonParser();

    /**
     * Bridges org.json arrays and Gson by going through JSON text: Gson tree to string to
     * JSONArray, and back again.
     */
    private final class JSONArrayAdapter implements JsonDeserializer<JSONArray>, JsonSerializer<JSONArray> {

        @Override
        public JSONArray deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context)
                throws JsonParseException {
            return parseArray(json, type, context);
        }

        @Override
        public JsonElement serialize(final JSONArray src, final Type type, final JsonSerializationContext context) {
            return toJsonElement(src, type, context);
        }

        /**
         * 将收到的数据解析成一个JSONArray对象
         *
         * @param json 接收到的JsonElement对象
         * @param type 上下文环境中的Type
         * @param context converter 所持有的Context
         * @throws JsonParseException 将rawJson解析成JSONArray对象时,如果出现JSONException则抛出该异常
         */
        public JSONArray parseArray(final JsonElement json, final Type type,
                final JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // Rebuilds the array from the element's JSON text, so the result holds no
                // reference to the Gson tree.
                return new JSONArray(json.toString());
            } catch (final JSONException e) {
                // Wraps the org.json failure so Gson callers only see JsonParseException, with the
                // original cause kept.
                throw new JsonParseException(e.getMessage(), e);
            }
        }

        /**
         * 将JSONArray对象解析成一个JsonElement
         *
         * @param src an object of type
         * @param type the actual type (fully genericized version) of the source object
         * @param context JsonSerializationContext
         */
        public JsonElement toJsonElement(final JSONArray src, final Type type,
                final JsonSerializationContext context) {
            // Reparses the array's text with the owning adapter's parser, so both adapter and its
            // parser must be non-null here.
            return adapter.parser.parse(src.toString());
        }

        /**
         * Owning adapter whose parser serialization relies on.
         */
        GsonAdapter adapter = GsonAdapter.this;
    }

    /**
     * Same text round trip as JSONArrayAdapter, for JSONObject values.
     */
    private final class JSONObjectAdapter implements JsonDeserializer<JSONObject>, JsonSerializer<JSONObject> {

        @Override
        public JSONObject deserialize(final JsonElement json, final Type type,
                final JsonDeserializationContext context)
                throws JsonParseException {
            return parseObject(json, type, context);
        }

        @Override
        public JsonElement serialize(final JSONObject src, final Type type, final JsonSerializationContext context) {
            return toJsonElement(src, type, context);
        }

        /**
         * 将收到的数据解析成一个JSONObject对象
         *
         * @param json 接收到的JsonElement对象
         * @param type 上下文环境中的Type
         * @param context converter 所持有的Context
         * @throws JsonParseException 将rawJson解析成JSONObject对象时,如果出现JSONException则抛出该异常
         */
        public JSONObject parseObject(final JsonElement json, final Type type,
                final JsonDeserializationContext context)
                throws JsonParseException {
            try {
                return new JSONObject(json.toString());
            } catch (final JSONException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }

        /**
         * 将JSONObject对象解析成一个JsonElement
         *
         * @param src an object of type
         * @param type the actual type (fully genericized version) of the source object
         * @param context JsonSerializationContext
         */
        public JsonElement toJsonElement(final JSONObject src, final Type type,
                final JsonSerializationContext context) {
            // Depends on adapter and its parser being non-null, as in JSONArrayAdapter.
            return adapter.parser.parse(src.toString());
        }

        GsonAdapter adapter = GsonAdapter.this;
    }
}
