/*
 * The contract a transport fulfils: create a call for a request, start a request builder, and
 * derive a differently configured client through Builder. RpcServiceFactory uses builder to apply
 * per-method timeouts and newBuilder to bind a service method and its arguments into a request.
 */
package com.didichuxing.foundation.rpc;

import com.didichuxing.foundation.net.DnsResolver;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;

/**
 * Transport that builds and runs requests.
 */
public interface RpcClient<Req extends RpcRequest, Resp extends RpcResponse> {

    /**
     * In the OkHttp client, nothing is sent until enqueue is called on the returned call.
     */
    RpcCall<Req, Resp> newCall(Req request);

    /**
     * The factory sets the URL and client on this builder, then binds the method before building.
     */
    RpcRequest.Builder newBuilder();

    /**
     * A builder for a client with other settings, seeded with this one's.
     */
    Builder<Req, Resp> builder();

    /**
     * In the OkHttp client, timeouts are in milliseconds and the interceptor setting is ignored.
     */
    interface Builder<Req extends RpcRequest, Resp extends RpcResponse> {

        Builder<Req, Resp> withConnectTimeout(long timeoutInMills);

        Builder<Req, Resp> withReadTimeout(long timeoutInMills);

        Builder<Req, Resp> withWriteTimeout(long timeoutInMills);

        Builder<Req, Resp> withInterceptor(RpcInterceptor<Req, Resp> interceptor);

        Builder<Req, Resp> withSocketFactory(SocketFactory socketFactory);

        Builder<Req, Resp> withHostnameVerifier(HostnameVerifier hostnameVerifier);

        Builder<Req, Resp> withDnsResolver(DnsResolver dnsResolver);

        RpcClient<Req, Resp> build();
    }
}
