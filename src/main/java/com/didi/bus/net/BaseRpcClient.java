/*
 * Base for typed RPC clients: construction builds the service proxy from the subclass's base URL
 * and interface. Subclasses then send requests through the protected service field, with
 * parameters seeded by defaultParams.
 */
package com.didi.bus.net;

import com.didi.bus.DDGJApplication;
import com.didichuxing.foundation.net.rpc.http.OkHttpRpcClient;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

import java.io.IOException;
import java.util.HashMap;

public abstract class BaseRpcClient<T extends RpcService> {
    private OkHttpRpcClient httpClient;
    protected T service;

    public abstract String getBaseUrl();

    public abstract Class<T> getServiceClass();

    /**
     * Both abstract methods run inside this superclass constructor, so implementations must not
     * read subclass instance fields, which are still unassigned at that point.
     */
    public BaseRpcClient() {
        RpcServiceFactory rpcServiceFactory = new RpcServiceFactory(DDGJApplication.getInstance());
        this.httpClient = (OkHttpRpcClient) rpcServiceFactory.getRpcClient("https");
        this.service = rpcServiceFactory.newRpcService(getServiceClass(), getBaseUrl());
    }

    public void cancelRequest(Object request) {
        if (request != null && this.httpClient != null) {
            this.httpClient.cancel(request);
        }
    }

    protected HashMap<String, String> defaultParams() {
        return RequestParams.buildParams();
    }

    public static class SimpleCallback<T> implements RpcService.Callback<T> {
        @Override
        public void onSuccess(T response) {
        }

        @Override
        public void onFailure(IOException e) {
            // Every transport failure is reported as errno 404 with the exception's message, which
            // may be null; subclasses override onHttpError to react.
            onHttpError(404, e.getMessage());
        }

        public void onHttpError(int errno, String errmsg) {
        }
    }
}
