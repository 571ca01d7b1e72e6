/*
 * Fixes the generic RPC client to HttpRequest and HttpResponse and narrows each return type so
 * HTTP callers get HTTP-specific objects. newCall yields an HttpRpcCall, and builder() yields an
 * AbstractHttpRpcClientBuilder whose with* setters return that same builder type, so chained
 * configuration keeps it. That builder's build() yields an AbstractHttpRpcClient. Subclasses
 * supply the call, the client builder and the transport; the only behaviour given here is
 * newBuilder, which starts a request.
 */
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.DnsResolver;
import com.didichuxing.foundation.net.rpc.http.HttpRequest.HttpRequestBuilder;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcInterceptor;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;

/**
 * 基于 {@link RpcClient} 的 Http 通信库骨架
 */
public abstract class AbstractHttpRpcClient implements RpcClient<HttpRequest, HttpResponse> {

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract HttpRpcCall newCall(HttpRequest request);

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpRequestBuilder newBuilder() {
        // Each call returns a fresh, unshared builder that starts as GET over HTTP/1.1 with no
        // URL, headers, tag or client. The caller fills these in, or binds a service method,
        // before build().
        return new HttpRequestBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract AbstractHttpRpcClientBuilder builder();

    /**
     * 基于 {@link RpcClient.Builder} 的 builder 骨架
     */
    public static abstract class AbstractHttpRpcClientBuilder
            implements RpcClient.Builder<HttpRequest, HttpResponse> {

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withConnectTimeout(long timeoutInMills);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withReadTimeout(long timeoutInMills);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withWriteTimeout(long timeoutInMills);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withInterceptor(RpcInterceptor<HttpRequest, HttpResponse> interceptor);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withSocketFactory(SocketFactory socketFactory);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withHostnameVerifier(HostnameVerifier hostnameVerifier);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClientBuilder withDnsResolver(DnsResolver dnsResolver);

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract AbstractHttpRpcClient build();
    }
}
