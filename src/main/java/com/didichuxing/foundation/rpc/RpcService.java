package com.didichuxing.foundation.rpc;

import java.io.IOException;

/**
 * Marker of a service interface that {@link RpcServiceFactory} turns into remote calls.
 */
public interface RpcService {

    /**
     * Receives the converted result of one call, or its failure.
     */
    interface Callback<T> {

        void onSuccess(T result);

        void onFailure(IOException e);
    }
}
