package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.RpcCall;

/**
 * 基于 {@link HttpRequest} 和 {@link HttpResponse} 的 RPC 调用
 */
public interface HttpRpcCall extends RpcCall<HttpRequest, HttpResponse> {

}
