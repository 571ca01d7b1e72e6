package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.RpcResponse;

/**
 * Result of one HTTP call: the body as converted by the request's response adapter.
 */
public final class HttpResponse implements RpcResponse {

    private final Object content;

    HttpResponse(Object content) {
        this.content = content;
    }

    @Override
    public Object getContent() {
        return content;
    }
}
