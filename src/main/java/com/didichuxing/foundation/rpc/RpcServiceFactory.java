/*
 * Keeps a map from scheme to client, filled in the constructor, and creates dynamic proxies for
 * service interfaces. A proxy call picks a client by the base URL's scheme, derives a client from
 * the method's Timeout when one is present, builds and enqueues the request, and routes the result
 * to the callback, on the main thread when that parameter asks for it. Object methods are answered
 * locally and send no request.
 */
package com.didichuxing.foundation.rpc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.didichuxing.foundation.net.UnsupportedSchemeException;
import com.didichuxing.foundation.net.rpc.http.OkHttpRpcClient;
import com.didichuxing.foundation.rpc.annotation.CallbackThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.rpc.annotation.Timeout;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns service interfaces into remote calls. Each call of a service method builds a request
 * from the method's annotations and arguments, sends it, and returns the request's tag, which
 * cancels it; the result goes to the last argument when that is a {@link RpcService.Callback}.
 */
public class RpcServiceFactory {

    /**
     * Keyed by lower-case scheme; both keys map to the same client instance.
     */
    private final Map<String, RpcClient<?, ?>> clients = new HashMap<>();
    /**
     * Used to post callbacks to the main looper when MAIN delivery is requested.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One client serves both http and https, so a cancel through either reaches every call.
     * The context may be null.
     */
    public RpcServiceFactory(Context context) {
        // The context argument is never read.
        OkHttpRpcClient client = new OkHttpRpcClient();
        for (String scheme : client.getSupportedSchemes()) {
            clients.put(scheme, client);
        }
    }

    public RpcClient<?, ?> getRpcClient(String scheme) {
        // The scheme is lower-cased, so "HTTPS" matches; a null or unknown scheme such as "ftp"
        // throws UnsupportedSchemeException.
        RpcClient<?, ?> client = scheme == null ? null : clients.get(scheme.toLowerCase());
        if (client == null) {
            throw new UnsupportedSchemeException(scheme);
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    public <T extends RpcService> T newRpcService(final Class<T> service, final String baseUrl) {
        // The proxy uses the interface's class loader, and every call on it reaches invoke.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods send no request: equals uses proxy identity, hashCode uses the
                // identity hash, and toString gives "name@baseUrl".
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return service.getName() + "@" + baseUrl;
                    }
                }
                return call(service, baseUrl, method, args);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object call(Class<? extends RpcService> service, String baseUrl, Method method, Object[] args) {
        // The scheme comes from the base URL, so a URL without one throws before any request is
        // built.
        RpcClient client = getRpcClient(Uri.parse(baseUrl).getScheme());
        Timeout timeout = method.getAnnotation(Timeout.class);
        if (timeout != null) {
            // A new client is built on each call of an annotated method, with all three timeouts
            // taken from the annotation.
            client = client.builder().withConnectTimeout(timeout.connect()).withReadTimeout(timeout.read())
                    .withWriteTimeout(timeout.write()).build();
        }
        // setClient receives the possibly derived client, not the cached one.
        RpcRequest request = client.newBuilder().setUrl(baseUrl).setClient(client)
                .bindMethod(service, method, args).build();

        // Only a last argument that is a Callback counts; a method without one still sends, but
        // its result is dropped.
        final RpcService.Callback callback = args != null && args.length > 0
                && args[args.length - 1] instanceof RpcService.Callback ? (RpcService.Callback) args[args.length - 1] : null;
        boolean onMain = false;
        // getParameterAnnotations has one entry per parameter, so a method with no parameters
        // skips the check; otherwise only the last parameter's CallbackThread MAIN switches
        // delivery.
        Annotation[][] annotations = method.getParameterAnnotations();
        if (annotations.length > 0) {
            for (Annotation annotation : annotations[annotations.length - 1]) {
                if (annotation instanceof CallbackThread && ((CallbackThread) annotation).value() == ThreadType.MAIN) {
                    onMain = true;
                }
            }
        }
        // Copied into a final local so the anonymous callback can capture it.
        final boolean deliverOnMain = onMain;
        client.newCall(request).enqueue(new RpcService.Callback<RpcResponse>() {
            @Override
            public void onSuccess(RpcResponse response) {
                deliver(callback, deliverOnMain, response.getContent(), null);
            }

            @Override
            public void onFailure(IOException e) {
                deliver(callback, deliverOnMain, null, e);
            }
        });
        // Returned right after enqueue, before any result arrives.
        return request.getTag();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(final RpcService.Callback callback, boolean onMain, final Object content,
                         final IOException error) {
        // With no callback argument, results and failures are both dropped.
        if (callback == null) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(content);
                }
            }
        };
        // MAIN posts to the main looper; otherwise delivery runs on the thread that got the
        // result, e.g. an OkHttp dispatcher thread.
        if (onMain) {
            mainHandler.post(delivery);
        } else {
            delivery.run();
        }
    }
}
