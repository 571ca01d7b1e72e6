package com.didichuxing.foundation.rpc;

/**
 * Runs one request asynchronously; the callback is called once unless the call is cancelled.
 */
public interface RpcCall<Req extends RpcRequest, Resp extends RpcResponse> {

    void enqueue(RpcService.Callback<Resp> callback);
}
