package com.didichuxing.foundation.rpc;

/**
 * Protocol of a request.
 */
public interface RpcProtocol {
}
