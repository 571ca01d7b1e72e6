package com.didichuxing.foundation.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.didi.bus.net.BaseRpcClient;
import com.didi.bus.net.BusApi;
import com.didi.bus.net.DGCBaseResponse;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didichuxing.foundation.net.http.MultipartBody;
import com.didichuxing.foundation.net.rpc.http.OkHttpRpcClient;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.PathParameter;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Timeout;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Requests as the annotations say, failures, cancel and timeouts, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RpcServiceFactoryTest {

    interface Api extends RpcService {
        @Get(headers = "X-Test: yes")
        @Path("/items/{id}")
        Object get(@PathParameter("id") String id, @QueryParameter("q") String q, RpcService.Callback<String> callback);

        @Post
        @Path("/form")
        Object form(@BodyParameter("") Map<String, Object> params, RpcService.Callback<String> callback);

        @Post(contentType = "multipart/form-data")
        @Path("/upload")
        Object upload(@BodyParameter("") Map<String, Object> params, RpcService.Callback<String> callback);

        @Get
        @Path("/dir/{id}/")
        Object dir(@PathParameter("id") String id, RpcService.Callback<String> callback);

        @Get
        @Timeout(connect = 1000, read = 200, write = 1000)
        Object slow(RpcService.Callback<String> callback);
    }

    /** Delivery recorded from any thread. */
    static class Result<T> extends BaseRpcClient.SimpleCallback<T> {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile T value;
        volatile String error;
        volatile Thread thread;

        @Override
        public void onSuccess(T response) {
            value = response;
            thread = Thread.currentThread();
            latch.countDown();
        }

        @Override
        public void onHttpError(int errno, String errmsg) {
            error = errno + " " + errmsg;
            latch.countDown();
        }

        /** Waits for the delivery, running the main looper meanwhile. */
        boolean await(long millis) throws InterruptedException {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (latch.getCount() == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    private HttpServer server;
    private String baseUrl;
    private volatile String method, uri, contentType, testHeader;
    private volatile byte[] body;
    private volatile int status = 200;
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile boolean hold, holdBody;
    private final CountDownLatch halfSent = new CountDownLatch(1);
    private final RpcServiceFactory factory = new RpcServiceFactory(null);

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        uri = ex.getRequestURI().toString();
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        testHeader = ex.getRequestHeaders().getFirst("X-Test");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read()) != -1; ) {
            bytes.write(n);
        }
        body = bytes.toByteArray();
        try {
            if (hold || uri.equals("/")) {
                release.await(2, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ignored) {
        }
        byte[] reply = "{\"errno\":0}".getBytes("UTF-8");
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            int half = holdBody ? 5 : 0;
            if (half > 0) {
                out.write(reply, 0, half);
                out.flush();
                halfSent.countDown();
                try {
                    release.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            out.write(reply, half, reply.length - half);
        }
    }

    private BusApi busApi(String url) {
        return factory.newRpcService(BusApi.class, url);
    }

    @Test
    public void serverErrorReachesOnHttpError() throws Exception {
        status = 500;
        Result<DGCBaseResponse> result = new Result<DGCBaseResponse>() {};
        busApi(baseUrl).queryLine(null, new HashMap<String, String>(), result);
        assertTrue(result.await(5000));
        assertEquals("404 HTTP 500 Internal Server Error", result.error);
    }

    @Test
    public void closedPortReachesOnHttpError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result<DGCBaseResponse> result = new Result<DGCBaseResponse>() {};
        busApi("http://127.0.0.1:" + port).queryLine(null, new HashMap<String, String>(), result);
        assertTrue(result.await(5000));
        assertTrue(result.error.startsWith("404 "));
    }

    @Test
    public void cancelledRequestDeliversNothing() throws Exception {
        // Cancelled while the body is read, after the headers came.
        holdBody = true;
        Result<DGAHomeRecommendationResponse> result = new Result<DGAHomeRecommendationResponse>() {};
        Object token = busApi(baseUrl).requestRecommendation(null, new HashMap<String, String>(), result);
        assertTrue(halfSent.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        ((OkHttpRpcClient) factory.getRpcClient("http")).cancel(token);
        assertFalse(result.await(1000));

        holdBody = false;
        hold = true;
        result = new Result<DGAHomeRecommendationResponse>() {};
        token = busApi(baseUrl).requestRecommendation(null, new HashMap<String, String>(), result);
        // The https client cancels the call of an http service: one client serves both.
        ((OkHttpRpcClient) factory.getRpcClient("https")).cancel(token);
        release.countDown();
        assertFalse(result.await(1000));
    }

    @Test
    public void getBindsPathQueryAndHeadersAndDeliversOnTheCallingThread() throws Exception {
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl + "/v1").get("42", "a b", result);
        assertTrue(result.latch.await(5, TimeUnit.SECONDS));
        assertEquals("GET", method);
        assertEquals("/v1/items/42?q=a%20b", uri);
        assertEquals("yes", testHeader);
        assertEquals("{\"errno\":0}", result.value);
        assertNotSame(Looper.getMainLooper().getThread(), result.thread);
    }

    @Test
    public void pathParameterIsEncodedAndTheRestOfThePathKept() throws Exception {
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl + "/a%2Fb").dir("x/y?z#1 %", result);
        assertTrue(result.latch.await(5, TimeUnit.SECONDS));
        assertEquals("/a%2Fb/dir/x%2Fy%3Fz%231%20%25/", uri);
    }

    @Test
    public void postWithoutConverterSendsAForm() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        params.put("ids", Arrays.asList(1, 2));
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl).form(params, result);
        assertTrue(result.latch.await(5, TimeUnit.SECONDS));
        assertEquals("POST", method);
        assertEquals("application/x-www-form-urlencoded", contentType);
        assertEquals("a=1&b=x+y&ids=1&ids=2", new String(body, "UTF-8"));
    }

    @Test
    public void multipartPostSendsOnePartPerParameter() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "公交");
        params.put("data", new byte[] {1, 2, 3});
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl).upload(params, result);
        assertTrue(result.latch.await(5, TimeUnit.SECONDS));
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        String expected = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"name\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Transfer-Encoding: binary\r\n"
                + "Content-Length: 6\r\n\r\n公交\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"data\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n"
                + "Content-Length: 3\r\n\r\n\u0001\u0002\u0003\r\n"
                + "--" + boundary + "--\r\n";
        assertArrayEquals(expected.getBytes("UTF-8"), body);
    }

    @Test
    public void multipartKeepsNonAsciiNamesAndWholeStreamParts() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("名称", new SequenceInputStream(new ByteArrayInputStream("ab".getBytes("UTF-8")),
                new ByteArrayInputStream("cd".getBytes("UTF-8"))));
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl).upload(params, result);
        assertTrue(result.latch.await(5, TimeUnit.SECONDS));
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        String expected = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"名称\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\nabcd\r\n"
                + "--" + boundary + "--\r\n";
        assertArrayEquals(expected.getBytes("UTF-8"), body);

        // Asking the length first leaves the stream part to the real write.
        MultipartBody multipart = new MultipartBody.Builder()
                .addStream("s", new ByteArrayInputStream("ef".getBytes("UTF-8"))).build();
        multipart.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        multipart.writeTo(out);
        assertTrue(out.toString("UTF-8").contains("\r\n\r\nef\r\n"));
    }

    @Test
    public void readTimeoutFailsTheCall() throws Exception {
        Result<String> result = new Result<String>() {};
        factory.newRpcService(Api.class, baseUrl).slow(result);
        assertTrue(result.latch.await(1500, TimeUnit.MILLISECONDS));
        assertTrue(result.error, result.error.toLowerCase().contains("time"));
    }
}
