package com.didichuxing.foundation.rpc;

/**
 * Result of one remote call.
 */
public interface RpcResponse {

    /**
     * The body as converted by the request's response adapter.
     */
    Object getContent();
}
