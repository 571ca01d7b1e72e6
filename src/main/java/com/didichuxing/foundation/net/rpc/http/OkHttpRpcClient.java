/*
 * Adapts the package's RPC request model to OkHttp. newCall turns a request into an OkHttp request
 * with a fully buffered body, enqueues it, and on reply decodes the body with an adapter built by
 * reflection before handing an HttpResponse to the callback. Non-2xx replies, conversion errors
 * and transport errors all become onFailure, except once the call has been cancelled. Each OkHttp
 * request carries the request's tag, so cancel can find it by identity in the shared dispatcher.
 */
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.converter.ResponseAdapter;
import com.didichuxing.foundation.net.DnsResolver;
import com.didichuxing.foundation.net.SchemeProvider;
import com.didichuxing.foundation.net.http.Body;
import com.didichuxing.foundation.net.http.Header;
import com.didichuxing.foundation.net.http.HttpMethod;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client over OkHttp. Clients made by {@link #builder()} share this one's dispatcher, so
 * {@link #cancel(Object)} reaches their calls too.
 */
public class OkHttpRpcClient extends AbstractHttpRpcClient implements SchemeProvider {

    /**
     * The OkHttp client; clients derived through builder share its dispatcher and connection pool.
     */
    private final OkHttpClient client;

    public OkHttpRpcClient() {
        this(new OkHttpClient());
    }

    /**
     * Package-visible so that Builder can wrap a client derived from this one.
     */
    OkHttpRpcClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public String[] getSupportedSchemes() {
        // A new array on each call, so callers can't alter the client's list.
        return new String[] {"http", "https"};
    }

    /**
     * The callback gets the converted body of a 2xx reply, or the failure; a cancelled call
     * delivers nothing.
     */
    @Override
    public HttpRpcCall newCall(final HttpRequest request) {
        return new HttpRpcCall() {
            @Override
            public void enqueue(final RpcService.Callback<HttpResponse> callback) {
                // The conversion runs on the caller's thread; a body that fails to write is
                // reported synchronously through onFailure, and nothing is enqueued.
                Request okRequest;
                try {
                    okRequest = toOkRequest(request);
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                client.newCall(okRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A cancel arrives here as an IOException; it is swallowed so that
                        // cancelled calls deliver nothing.
                        if (!call.isCanceled()) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Object content;
                        try {
                            // Any non-2xx status becomes a failure carrying the code and message,
                            // e.g. "HTTP 404 Not Found" when the server sends that reason.
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code() + " " + response.message());
                            }
                            // The adapter reads the stream before the finally block closes it. A
                            // runtime exception from the adapter skips the catch, but the response
                            // is still closed.
                            content = adapt(request, response.body().byteStream());
                        } catch (IOException e) {
                            if (!call.isCanceled()) {
                                callback.onFailure(e);
                            }
                            return;
                        } finally {
                            // Closed on every path so the connection is released, but only after
                            // the body has been read.
                            response.close();
                        }
                        // Outside the try, so an exception thrown by the callback is not reported
                        // as a failure too.
                        callback.onSuccess(new HttpResponse(content));
                    }
                });
            }
        };
    }

    /**
     * Cancels the queued and running calls whose request has this tag.
     */
    public void cancel(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        // Queued and running calls go into one new list so a single pass covers both.
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        for (Call call : calls) {
            // Tags are compared by identity, so an equal but distinct object cancels nothing.
            if (call.request().tag() == tag) {
                call.cancel();
            }
        }
    }

    @Override
    public AbstractHttpRpcClientBuilder builder() {
        // Seeded from this client's OkHttp builder, so settings left unchanged and the dispatcher
        // carry over.
        return new Builder(client.newBuilder());
    }

    /**
     * Copies the URL, the tag and every header in order; addHeader keeps repeated names instead of
     * replacing them.
     */
    private static Request toOkRequest(HttpRequest request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl()).tag(request.getTag());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        String method = request.getHttpMethod().name();
        Body body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            // Buffered, so the request carries a Content-Length.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            com.didichuxing.foundation.net.MediaType type = body.getMediaType();
            // The package's media type is re-parsed by OkHttp from its text; text that OkHttp
            // rejects gives a null content type.
            requestBody = RequestBody.create(type == null ? null : MediaType.parse(type.toString()), out.toByteArray());
        } else if (HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        return builder.method(method, requestBody).build();
    }

    /**
     * Decodes the body with the request's adapter, made with the response type when it takes one.
     */
    @SuppressWarnings("rawtypes")
    private static Object adapt(HttpRequest request, InputStream in) throws IOException {
        // Without an adapter class on the request, the default adapter returns the body as text,
        // or null for a void type.
        Class<? extends ResponseAdapter> adapterClass = request.getAdapterClass();
        if (adapterClass == null) {
            adapterClass = DefaultResponseAdapter.class;
        }
        ResponseAdapter adapter;
        try {
            Constructor<? extends ResponseAdapter> ctor;
            try {
                // Prefers a constructor that takes the response Type; setAccessible allows private
                // or package-private constructors.
                ctor = adapterClass.getDeclaredConstructor(Type.class);
                ctor.setAccessible(true);
                adapter = ctor.newInstance(request.getResponseType());
            } catch (NoSuchMethodException e) {
                // Falls back to the no-argument constructor, so the adapter's type then comes from
                // its subclass's generic argument.
                ctor = adapterClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                adapter = ctor.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            // Missing constructors, abstract classes and exceptions thrown by constructors are
            // wrapped as IOException, so they reach onFailure like network errors.
            throw new IOException(e);
        }
        // A new adapter is made for each response.
        return adapter.convert(in);
    }

    /**
     * Translates the RPC builder calls into OkHttp builder settings; each one returns this builder
     * for chaining.
     */
    private static final class Builder extends AbstractHttpRpcClientBuilder {

        private final OkHttpClient.Builder builder;

        Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        @Override
        public Builder withConnectTimeout(long timeoutInMills) {
            // Values are in milliseconds; in OkHttp, 0 means no timeout.
            builder.connectTimeout(timeoutInMills, TimeUnit.MILLISECONDS);
            return this;
        }

        @Override
        public Builder withReadTimeout(long timeoutInMills) {
            builder.readTimeout(timeoutInMills, TimeUnit.MILLISECONDS);
            return this;
        }

        @Override
        public Builder withWriteTimeout(long timeoutInMills) {
            builder.writeTimeout(timeoutInMills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Interceptors are not supported; the client is left as it is.
         */
        @Override
        public Builder withInterceptor(RpcInterceptor<HttpRequest, HttpResponse> interceptor) {
            return this;
        }

        @Override
        public Builder withSocketFactory(SocketFactory socketFactory) {
            builder.socketFactory(socketFactory);
            return this;
        }

        @Override
        public Builder withHostnameVerifier(HostnameVerifier hostnameVerifier) {
            builder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        @Override
        public Builder withDnsResolver(final DnsResolver dnsResolver) {
            // Hands the resolver's lookup to OkHttp as its Dns through a method reference.
            builder.dns(dnsResolver::lookup);
            return this;
        }

        @Override
        public OkHttpRpcClient build() {
            // Each build makes a new wrapper whose OkHttp client still shares the source client's
            // dispatcher.
            return new OkHttpRpcClient(builder.build());
        }
    }
}
