package com.didichuxing.foundation.rpc;

/**
 * Interceptor of the calls of an {@link RpcClient}.
 */
public interface RpcInterceptor<Req extends RpcRequest, Resp extends RpcResponse> {
}
