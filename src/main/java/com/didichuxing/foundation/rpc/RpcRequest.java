/*
 * Describes a request a client sends, plus the builder that binds a service method and its
 * arguments to a URL and client.
 */
package com.didichuxing.foundation.rpc;

import java.lang.reflect.Method;

/**
 * One remote call; its tag identifies it for cancelling.
 */
public interface RpcRequest {

    /**
     * The OkHttp client compares this by identity when cancelling, and service proxy calls return
     * it.
     */
    Object getTag();

    interface Parameter {

        String getName();

        Object getValue();
    }

    interface Builder {

        Builder setUrl(String url);

        Builder setClient(RpcClient<? extends RpcRequest, ? extends RpcResponse> client);

        Builder bindMethod(Class<? extends RpcService> apiClass, Method method, Object... parameters);

        RpcRequest build();
    }
}
