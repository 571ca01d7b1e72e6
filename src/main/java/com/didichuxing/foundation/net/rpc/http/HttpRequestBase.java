/*
 * Holds the parts shared by HTTP requests: protocol, URL, headers and body. HttpRequestBaseBuilder
 * gathers them in mutable fields, and a subclass constructor passes the builder to the constructor
 * here, which copies them once. Header order matters: the list keeps insertion order and
 * duplicates, lookups favour the last match, and removal drops every match. Subclass builders
 * override the setters only to return their own type, so chained calls keep it.
 */
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.BasicHeader;
import com.didichuxing.foundation.net.http.Body;
import com.didichuxing.foundation.net.http.Header;
import com.didichuxing.foundation.rpc.RpcProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * {@link HttpRequestBase} 描述了一个基本的Http请求
 * <p>
 * 为了简化 {@link HttpRequestBase} 作为其他Http请求类型的基类，提供了其对应的Builder类
 * {@link HttpRequestBaseBuilder}
 */
public abstract class HttpRequestBase {

    // 协议
    protected final RpcProtocol protocol;
    // url
    protected final String url;
    // Http Header 的集合
    protected final List<Header> headers;
    // Body
    protected final Body body;

    /**
     * 初始化Request请求
     */
    protected HttpRequestBase(HttpRequestBaseBuilder<? extends HttpRequestBase> builder) {
        this.url = builder.url;
        this.protocol = builder.protocol;
        // The header list is copied at construction and wrapped read-only, so later builder
        // changes never reach a built request, and getHeaders() cannot be used to modify it.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    /**
     * 获取http协议
     */
    public final RpcProtocol getProtocol() {
        return protocol;
    }

    /**
     * 获取完整URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取Http Header队列
     */
    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * 获取指定Http Header
     *
     * @return 未找到时返回 {@code null}
     */
    public String getHeader(String name) {
        // The search runs from the end and ignores case, so the last header added for a name wins.
        // With X-A: 1 then x-a: 2, getHeader("X-A") returns "2"; if none matches, the result is
        // null.
        for (ListIterator<Header> iterator = headers.listIterator(headers.size()); iterator.hasPrevious();) {
            Header header = iterator.previous();
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * 获取Http Request Body
     */
    public Body getBody() {
        return body;
    }

    /**
     * {@link HttpRequestBase} 的Builder类
     */
    public static abstract class HttpRequestBaseBuilder<T> {

        // 协议
        protected RpcProtocol protocol = HttpRpcProtocol.HTTP_1_1;

        // url
        protected String url;
        // Header队列
        protected final List<Header> headers = new ArrayList<>();
        // Http Body
        protected Body body;

        /**
         * 设置Http 协议
         */
        public HttpRequestBaseBuilder<T> setProtocol(RpcProtocol protocol) {
            this.protocol = protocol;
            return this;
        }

        /*
         * 支持批量添加 将Header加入Request的队列中
         */
        public HttpRequestBaseBuilder<T> addHeaders(Iterable<Header> headers) {
            // Unlike the varargs overload, a null Iterable is not checked here.
            for (Header header : headers) {
                this.headers.add(header);
            }
            return this;
        }

        /*
         * 支持可变长度添加 将Header加入Request的队列中
         */
        public HttpRequestBaseBuilder<T> addHeaders(Header... headers) {
            // A null array is ignored, but null elements inside it are added as they are.
            if (headers != null) {
                for (Header header : headers) {
                    this.headers.add(header);
                }
            }
            return this;
        }

        /**
         * 将Header加入Request的队列中
         */
        public HttpRequestBaseBuilder<T> addHeader(String name, String value) {
            // Headers are appended, not replaced, so adding the same name twice keeps both values.
            headers.add(new BasicHeader(name, value));
            return this;
        }

        /**
         * 根据Header的name删除Header
         */
        public HttpRequestBaseBuilder<T> removeHeader(String name) {
            // Every header with a matching name, compared ignoring case, is removed. The
            // iterator's own remove is used so removal during traversal does not throw
            // ConcurrentModificationException.
            for (Iterator<Header> iterator = this.headers.iterator(); iterator.hasNext();) {
                if (iterator.next().getName().equalsIgnoreCase(name)) {
                    iterator.remove();
                }
            }
            return this;
        }

        /**
         * 设置Http Request body
         */
        protected HttpRequestBaseBuilder<T> setBody(Body body) {
            // Null is accepted and means the request has no body.
            this.body = body;
            return this;
        }
    }
}
