/*
 * Describes one HTTP call: the base URL, protocol, headers and body from HttpRequestBase, plus
 * method, tag, body converter, response type, adapter class and owning client. HttpRequestBuilder
 * fills these either by hand or through bindMethod, which reads a service interface method, its
 * annotations and its call arguments. From these it composes the final URL, headers, verb and a
 * lazily encoded body, and picks the response type and adapter. build() copies the builder state
 * into a new request, and toBuilder goes the other way to derive a changed copy.
 */
package com.didichuxing.foundation.net.rpc.http;

import android.net.Uri;
import android.text.TextUtils;

import com.didichuxing.foundation.converter.Converter;
import com.didichuxing.foundation.converter.ResponseAdapter;
import com.didichuxing.foundation.net.MediaType;
import com.didichuxing.foundation.net.http.AbstractBody;
import com.didichuxing.foundation.net.http.Body;
import com.didichuxing.foundation.net.http.Header;
import com.didichuxing.foundation.net.http.Headers;
import com.didichuxing.foundation.net.http.HttpMethod;
import com.didichuxing.foundation.net.http.MultipartEncoder;
import com.didichuxing.foundation.net.rpc.http.annotation.Delete;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Head;
import com.didichuxing.foundation.net.rpc.http.annotation.Patch;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.net.rpc.http.annotation.Put;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcRequest;
import com.didichuxing.foundation.rpc.RpcResponse;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.PathParameter;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.RequestConverterClass;
import com.didichuxing.foundation.rpc.annotation.ResponseAdapterClass;
import com.didichuxing.foundation.util.ObjectMaps;
import com.didichuxing.foundation.util.TypeResolver;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * {@link HttpRequest} 描述了一个Http请求的结构和行为
 */

public final class HttpRequest extends HttpRequestBase implements RpcRequest {

    /**
     * request method
     */
    private final HttpMethod httpMethod;

    /**
     * Rpc tag 如果没有设置tag, 则将Http Request自身作为tag。 如果有自定义tag,
     * 则将tag放在户自定义tag对象
     */
    private final Object tag;

    /**
     * 将请求参数编码为请求体的转换器
     */
    private final Converter<?> converter;

    /**
     * 响应结果类型
     */
    private Type responseType;

    /**
     * 响应适配器类型
     */
    private final Class<? extends ResponseAdapter> adapterClass;

    /**
     * 关联的 RPC 客户端
     */
    private final RpcClient<?, ?> client;

    /**
     * request的类型
     */
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * 获取tag
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 初始化Http Request请求
     */
    private HttpRequest(HttpRequestBuilder builder) {
        // The base constructor runs first and takes url, protocol, headers and body; the
        // HTTP-specific fields follow.
        super(builder);
        this.converter = builder.converter;
        this.adapterClass = builder.adapterClass;
        this.responseType = builder.responseType;
        this.httpMethod = builder.httpMethod;
        this.client = builder.client;
        // With no tag set, the request itself is the tag, so getTag() never returns null.
        this.tag = (builder.tag == null) ? this : builder.tag;
    }

    /**
     * 获取Adapter的类型
     */
    Class<? extends ResponseAdapter> getAdapterClass() {
        return adapterClass;
    }

    /**
     * 获取回调返回值的类型
     */
    Type getResponseType() {
        return responseType;
    }

    /**
     * 将Request转换成Request的builder
     */
    public HttpRequestBuilder toBuilder() {
        // The new builder gets its own header list, so headers added to it never reach this
        // request.
        return new HttpRequestBuilder(this);
    }

    /**
     * A name and value pair collected by bindMethod from an annotated argument. An empty name
     * marks an object whose fields flattenParams spreads into separate pairs.
     */
    static final class RequestParam implements RpcRequest.Parameter {

        final String name;
        final Object value;

        public RequestParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        /** {@inheritDoc} */
        @Override
        public String getName() {
            return name;
        }

        /** {@inheritDoc} */
        @Override
        public Object getValue() {
            return value;
        }
    }

    /**
     * http请求的Builder类
     */
    public static final class HttpRequestBuilder extends HttpRequestBaseBuilder<HttpRequest>
                                                 implements RpcRequest.Builder {

        /**
         * GET is the default, and the verb bindMethod falls back to when no verb annotation is
         * present.
         */
        private HttpMethod httpMethod = HttpMethod.GET;
        private Converter converter;
        private Class<? extends ResponseAdapter> adapterClass;
        private Type responseType;
        private Object tag;
        private RpcClient<?, ?> client;

        /**
         * 初始化Http Request的builder对象
         */
        public HttpRequestBuilder() {
        }

        /**
         * 将Http Request转换成 Http Request Builder对象
         */
        private HttpRequestBuilder(HttpRequest source) {
            // Protocol and client are not copied, so this builder starts with HTTP/1.1 and
            // no client. If the source used itself as its tag, that request becomes this builder's
            // explicit tag.
            this.url = source.url;
            this.httpMethod = source.httpMethod;
            this.headers.addAll(source.headers);
            this.body = source.body;
            this.converter = source.converter;
            this.adapterClass = source.adapterClass;
            this.responseType = source.responseType;
            this.tag = source.tag;
        }

        /** {@inheritDoc} */
        @Override
        public HttpRequestBuilder setProtocol(com.didichuxing.foundation.rpc.RpcProtocol protocol) {
            super.setProtocol(protocol);
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 批量添加Http Request的Headers
         */
        @Override
        public HttpRequestBuilder addHeaders(Iterable<Header> headers) {
            super.addHeaders(headers);
            return this;
        }

        /**
         * 可变参数的添加Http Request的Headers
         */
        @Override
        public HttpRequestBuilder addHeaders(Header... headers) {
            super.addHeaders(headers);
            return this;
        }

        /**
         * 单次添加一个header信息
         */
        @Override
        public HttpRequestBuilder addHeader(String name, String value) {
            super.addHeader(name, value);
            return this;
        }

        /**
         * 设置body
         */
        @Override
        protected HttpRequestBuilder setBody(Body body) {
            super.setBody(body);
            return this;
        }

        /**
         * 设置Http Request的请求
         *
         * @param httpMethod
         * @param body 仅当 {@code httpMethod} 支持body时有意义
         */
        public HttpRequestBuilder setHttpMethod(HttpMethod httpMethod, Body body) {
            // A null method falls back to GET. The body is stored whether or not the method
            // permits one; bindMethod itself passes null for verbs without a body.
            this.httpMethod = (httpMethod == null) ? HttpMethod.GET : httpMethod;
            return setBody(body);
        }

        public HttpRequestBuilder setTag(Object tag) {
            // Null is allowed and makes the built request use itself as its tag.
            this.tag = tag;
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public HttpRequestBuilder setClient(RpcClient<? extends RpcRequest, ? extends RpcResponse> client) {
            this.client = client;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public HttpRequestBuilder bindMethod(Class<? extends RpcService> apiClass, Method method,
                                             Object... parameters) {
            // The url set before this call is the base that paths and queries are added to. Its
            // parts are copied in encoded form, so escapes already in it are not encoded a second
            // time.
            Uri baseUri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(baseUri.getScheme());
            builder.encodedAuthority(baseUri.getEncodedAuthority());
            builder.encodedPath(baseUri.getEncodedPath());
            builder.encodedQuery(baseUri.getEncodedQuery());
            builder.encodedFragment(baseUri.getEncodedFragment());
            if (apiClass.isAnnotationPresent(Path.class)) {
                String uri = apiClass.getAnnotation(Path.class).value();
                if (!TextUtils.isEmpty(uri)) {
                    String[] items = uri.split("/");
                    if (items != null && items.length > 0) {
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                builder.appendPath(item);
                            }
                        }
                        if (uri.endsWith("/")) {
                            builder.appendPath("");
                        }
                    }
                }
            }
            if (method.isAnnotationPresent(Path.class)) {
                String uri = method.getAnnotation(Path.class).value();
                if (!TextUtils.isEmpty(uri)) {
                    String[] items = uri.split("/");
                    if (items != null && items.length > 0) {
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                builder.appendPath(item);
                            }
                        }
                        if (uri.endsWith("/")) {
                            builder.appendPath("");
                        }
                    }
                }
            }

            List<RpcRequest.Parameter> queryParameters = new ArrayList<>();
            List<RpcRequest.Parameter> pathParameters = new ArrayList<>();
            List<RpcRequest.Parameter> bodyParameters = new ArrayList<>();
            RpcService.Callback callback = null;
            // A Callback passed as the last argument is taken as the async callback. It is left
            // out of the parameter scan and later supplies the response type.
            if (parameters != null && parameters.length > 0
                && parameters[parameters.length - 1] instanceof RpcService.Callback) {
                callback = (RpcService.Callback) parameters[parameters.length - 1];
            }
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            if (parameterAnnotations != null && parameterAnnotations.length > 0) {
                int length = parameterAnnotations.length - (callback == null ? 0 : 1);
                for (int i = 0; i < length; i++) {
                    Object param = parameters[i];
                    // Null and JSONObject.NULL arguments add nothing, neither to the query, the
                    // path nor the body.
                    if (param == null || JSONObject.NULL == param) {
                        continue;
                    }
                    Annotation[] annotations = parameterAnnotations[i];
                    if (annotations != null && annotations.length > 0) {
                        // An argument with several of these annotations is added to each matching
                        // list.
                        for (int j = 0, n = annotations.length; j < n; j++) {

                            if (QueryParameter.class.equals(annotations[j].annotationType())) {
                                String name = ((QueryParameter) annotations[j]).value();
                                queryParameters.add(new RequestParam(name, param));
                            } else if (BodyParameter.class.equals(annotations[j]
                                .annotationType())) {
                                String name = ((BodyParameter) annotations[j]).value();
                                bodyParameters.add(new RequestParam(name, param));
                            } else if (PathParameter.class.equals(annotations[j].annotationType())) {
                                String name = ((PathParameter) annotations[j]).value();
                                pathParameters.add(new RequestParam(name, param));
                            }

                        }
                    }
                }
            }

            if (queryParameters.size() > 0) {
                // Query pairs are added in argument order, each value through String.valueOf. A
                // single unnamed argument is first spread into its fields, so @QueryParameter("")
                // {a=1, b=2} adds ?a=1&b=2.
                for (RpcRequest.Parameter arg : flattenParams(queryParameters)) {
                    builder.appendQueryParameter(arg.getName(), String.valueOf(arg.getValue()));
                }
            }

            // Each path parameter rebuilds the whole path. The encoded segments are read back, the
            // path is cleared, and every segment is re-added as it was, a trailing empty one too.
            // Only the first {...} of a segment is checked, on its decoded form, and the segment
            // holding it is encoded again. For example, id=42 turns "user{id}.json" into
            // "user42.json", and id=a/b gives "usera%2Fb.json".
            if (pathParameters.size() > 0) {
                for (RpcRequest.Parameter arg : flattenParams(pathParameters)) {
                    String key = arg.getName();
                    Object value = arg.getValue();
                    // Splitting with limit -1 keeps empty strings, so leading and trailing slashes
                    // survive the rebuild.
                    String[] segments = builder.build().getEncodedPath().split("/", -1);
                    builder.encodedPath("");
                    for (String encoded : segments) {
                        String segment = Uri.decode(encoded);
                        int i = segment.indexOf('{');
                        int j = segment.indexOf('}');
                        // Only a name placed exactly between the first '{' and the first '}'
                        // matches. "{id}" with key "id" is replaced, while "{ id }" or a second
                        // placeholder in the same segment is left as is.
                        if (i >= 0 && j >= 0 && j > i && segment.substring(i + 1, j).equals(key)) {
                            StringBuilder buf = new StringBuilder();
                            if (i > 0) {
                                buf.append(segment.substring(0, i));
                            }
                            buf.append(value);
                            if (j < segment.length() - 1) {
                                buf.append(segment.substring(j + 1));
                            }
                            encoded = Uri.encode(buf.toString());
                        }
                        builder.appendEncodedPath(encoded);
                    }
                }
            }

            String contentType = null;
            HttpMethod requestMethod = null;
            String[] headers = null;
            // The first matching verb annotation wins, checked in the order Get, Post, Put, Patch,
            // Delete, Head. Only Post, Put, Patch and Delete carry a content type. With none
            // present the verb is GET, with no extra headers.
            if (method.isAnnotationPresent(Get.class)) {
                Get get = method
                    .getAnnotation(Get.class);
                requestMethod = HttpMethod.GET;
                headers = get.headers();
            } else if (method.isAnnotationPresent(Post.class)) {
                Post post = method
                    .getAnnotation(Post.class);
                requestMethod = HttpMethod.POST;
                contentType = post.contentType();
                headers = post.headers();
            } else if (method.isAnnotationPresent(Put.class)) {
                Put put = method
                    .getAnnotation(Put.class);
                requestMethod = HttpMethod.PUT;
                contentType = put.contentType();
                headers = put.headers();
            } else if (method.isAnnotationPresent(Patch.class)) {
                Patch patch = method
                    .getAnnotation(Patch.class);
                requestMethod = HttpMethod.PATCH;
                contentType = patch.contentType();
                headers = patch.headers();
            } else if (method.isAnnotationPresent(Delete.class)) {
                Delete delete = method
                    .getAnnotation(Delete.class);
                requestMethod = HttpMethod.DELETE;
                contentType = delete.contentType();
                headers = delete.headers();
            } else if (method.isAnnotationPresent(Head.class)) {
                Head head = method
                    .getAnnotation(Head.class);
                requestMethod = HttpMethod.HEAD;
                headers = head.headers();
            } else {
                requestMethod = HttpMethod.GET;
                headers = new String[] {};
            }

            for (int i = 0, n = headers.length; i < n; i++) {
                // Each annotation header string is parsed and appended after any headers already
                // added to this builder.
                addHeaders(Headers.parse(headers[i]));
            }

            RequestConverterClass converterAnnotation = method.getAnnotation(RequestConverterClass.class);
            ResponseAdapterClass adapterAnnotation = method.getAnnotation(ResponseAdapterClass.class);

            Type responseType = null;
            if (callback != null) {
                // The callback's resolved type argument takes precedence over the method's
                // declared generic return type.
                responseType = TypeResolver.resolve(callback);
            } else {
                responseType = method.getGenericReturnType();
            }

            Class converterClass = null;
            // An explicit converter annotation wins. Otherwise a multipart/ content type selects
            // MultipartEncoder, and anything else, including no content type, selects FormEncoder.
            if (converterAnnotation != null) {
                converterClass = converterAnnotation.value();
            } else {
                if (!TextUtils.isEmpty(contentType) && contentType.startsWith("multipart/")) {
                    converterClass = MultipartEncoder.class;
                } else {
                    converterClass = FormEncoder.class;
                }
            }

            Class adapterClass = null;
            if (adapterAnnotation != null) {
                adapterClass = adapterAnnotation.value();
            } else {
                adapterClass = DefaultResponseAdapter.class;
            }

            if (converterClass != null) {
                try {
                    // A public constructor taking a Type is tried first and given Map<String,
                    // Object>. A no-argument constructor is the fallback, which is what
                    // FormEncoder uses. If both fail, the second failure is wrapped in
                    // IllegalArgumentException.
                    Constructor ctor = converterClass.getConstructor(new Class[] { Type.class });
                    ctor.setAccessible(true);
                    this.converter = (Converter) ctor.newInstance(new TypeToken<Map<String, Object>>() {
                    }.getType());
                } catch (Exception e) {
                    try {
                        Constructor ctor = converterClass.getConstructor();
                        ctor.setAccessible(true);
                        this.converter = (Converter) ctor.newInstance();
                    } catch (Exception e1) {
                        throw new IllegalArgumentException(e1);
                    }
                }

                // Body pairs merge by name in insertion order: a=1 then a=2 gives a=[1, 2], and a
                // third a is added to that list. With FormEncoder this encodes as a=1&a=2.
                Map<String, Object> params = new LinkedHashMap<>();
                if (!bodyParameters.isEmpty()) {
                    for (RpcRequest.Parameter arg : flattenParams(bodyParameters)) {
                        if (params.containsKey(arg.getName())) {
                            Object value = params.get(arg.getName());
                            List<Object> values;
                            if (value instanceof List) {
                                values = (List<Object>) value;
                            } else {
                                values = new ArrayList<>(Arrays.asList(value));
                            }
                            values.add(arg.getValue());
                            params.put(arg.getName(), values);
                        } else {
                            params.put(arg.getName(), arg.getValue());
                        }
                    }
                }

                // Only verbs that permit a body get one. For GET and HEAD the body is null and any
                // body parameters are dropped.
                if (requestMethod.permitsRequestBody() && converter != null) {
                    {
                        final String mediaType = contentType;
                        setHttpMethod(requestMethod, new AbstractBody() {
                            @Override
                            public MediaType getMediaType() {
                                // No content type means no media type. For multipart, the
                                // encoder's boundary is added so the header matches the encoded
                                // parts.
                                if (TextUtils.isEmpty(mediaType)) {
                                    return null;
                                }
                                if (mediaType.startsWith("multipart/")
                                    && converter instanceof MultipartEncoder) {
                                    return MediaType.parse(mediaType + "; boundary="
                                                       + ((MultipartEncoder) converter).getBoundary());
                                }
                                return MediaType.parse(mediaType);
                            }

                            @Override
                            public InputStream openStream() throws IOException {
                                // The body is encoded on each openStream call, so every read gets
                                // a fresh stream built from the same params map.
                                return converter.convert(params);
                            }

                            @Override
                            public void close() throws IOException {
                            }
                        });
                    }
                } else {
                    setHttpMethod(requestMethod, null);
                }
            }

            // A missing, void or Void response type always uses DefaultResponseAdapter, overriding
            // any adapter annotation.
            if (responseType == null || void.class.equals(responseType) || Void.class.equals(responseType)) {
                this.adapterClass = DefaultResponseAdapter.class;
            } else {
                if (adapterClass != null) {
                    this.adapterClass = adapterClass;
                }
            }
            this.responseType = responseType;
            // The composed URL replaces the base url, and build() then copies it into the request.
            this.url = builder.build().toString();
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public HttpRequest build() {
            return new HttpRequest(this);
        }

        /**
         * When the list holds exactly one parameter with an empty name, its value expands into one
         * pair per entry, keys through String.valueOf. A Map is used directly and any other object
         * goes through ObjectMaps.toMap. In every other case, including a single named parameter,
         * the list is returned unchanged.
         */
        static final List<RpcRequest.Parameter> flattenParams(List<RpcRequest.Parameter> params) {
            RpcRequest.Parameter first = params.isEmpty() ? null : params.iterator().next();
            if (first != null && (params.size() <= 1) && TextUtils.isEmpty(first.getName())) {
                Object value = first.getValue();
                List<RpcRequest.Parameter> arguments = new ArrayList<>();
                Map<Object, Object> parameters = null;
                if (value instanceof Map) {
                    parameters = (Map<Object, Object>) value;
                } else {
                    parameters = ObjectMaps.toMap(value, true);
                }
                for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
                    arguments.add(new RequestParam(String.valueOf(entry.getKey()), entry.getValue()));
                }
                return arguments;
            } else {
                return params;
            }
        }
    }
}
