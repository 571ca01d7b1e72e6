package com.didi.bus.net;

import com.didi.bus.DDGJApplication;
import com.didichuxing.foundation.rpc.j;
import com.didichuxing.foundation.rpc.k;

import java.io.IOException;
import java.util.HashMap;

public abstract class BaseRpcClient<T extends j> {
    private com.didichuxing.foundation.net.rpc.http.e httpClient;
    protected T service;

    public abstract String getBaseUrl();

    public abstract Class<T> getServiceClass();

    /**
     * getServiceClass and getBaseUrl are called here, before subclass field initializers run, so
     * overrides must not depend on instance fields.
     */
    public BaseRpcClient() {
        k rpcServiceFactory = new k(DDGJApplication.getInstance());
        this.httpClient = (com.didichuxing.foundation.net.rpc.http.e) rpcServiceFactory.a("https");
        this.service = rpcServiceFactory.a(getServiceClass(), getBaseUrl());
    }

    public void cancelRequest(Object request) {
        // A null request is ignored.
        if (request != null && this.httpClient != null) {
            this.httpClient.a(request);
        }
    }

    protected HashMap<String, String> defaultParams() {
        return RequestParams.buildParams();
    }

    public static class SimpleCallback<T> implements j.a<T> {
        @Override // com.didichuxing.foundation.rpc.j.a
        public void a(T response) {
        }

        @Override // com.didichuxing.foundation.rpc.j.a
        public void a(IOException e) {
            // Every IOException reaches onHttpError as errno 404 with its message, which may be
            // null.
            onHttpError(404, e.getMessage());
        }

        public void onHttpError(int errno, String errmsg) {
        }
    }
}
