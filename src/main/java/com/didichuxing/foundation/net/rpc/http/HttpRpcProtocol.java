/*
 * Lists the HTTP protocol versions a request can name; only 1.1 is defined.
 */
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.RpcProtocol;

/**
 * HTTP protocol versions.
 */
public enum HttpRpcProtocol implements RpcProtocol {
    HTTP_1_1
}
