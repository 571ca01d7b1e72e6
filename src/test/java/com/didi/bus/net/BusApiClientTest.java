/*
 * Starts a TransitServer once per class and points BusApiClient at it through the bus.api.baseUrl
 * system property. It clears the singleton so the next getInstance builds a client that reads the
 * new URL. Each test sends one request with a Reply and blocks in await. await runs the main
 * looper until delivery and asserts that no HTTP error occurred and that the reply arrived on the
 * main thread. Each Reply is created with an empty body, which makes it an anonymous subclass that
 * records the response type argument in its class signature.
 */
package com.didi.bus.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.didi.bus.model.LatLng;
import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didi.bus.page.search.model.DGPSearchSugResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import transit.TransitServer;

/** BusApiClient's calls reach the transit stand-in and their replies arrive converted on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BusApiClientTest {

    private static TransitServer transit;

    /** Records the first delivery and whether it came on the main thread. */
    static class Reply<T> extends BaseRpcClient.SimpleCallback<T> {
        T result;
        String error;
        boolean done;
        boolean onMain;

        @Override
        public void onSuccess(T response) {
            result = response;
            // Captured at delivery time, so await can check that the callback ran on the main
            // looper's thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onHttpError(int errno, String errmsg) {
            // Stores the error as "errno errmsg" so the assertion in await prints both parts.
            error = errno + " " + errmsg;
            done = true;
        }

        /** Runs the main looper until the reply is delivered. */
        T await() throws InterruptedException {
            // Polls for up to 10000 ms, sleeping 10 ms between rounds so the request can progress
            // off the main thread. Each round idles the main looper to run the posted callback.
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no reply", done);
            assertEquals(null, error);
            assertTrue(onMain);
            return result;
        }
    }

    @BeforeClass
    public static void startTransit() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl reports the address it actually
        // bound.
        transit = TransitServer.start(0);
        System.setProperty("bus.api.baseUrl", transit.baseUrl());
        resetClient();
    }

    @AfterClass
    public static void stopTransit() throws Exception {
        transit.stop();
        // Removes the property and clears the singleton again, so later code builds a client with
        // its default URL.
        System.clearProperty("bus.api.baseUrl");
        resetClient();
    }

    /** The base URL is read once, by the singleton's constructor: start from no instance. */
    private static void resetClient() throws Exception {
        // Clears the private static instance field by reflection. The static field needs no target
        // object, hence the null owner.
        java.lang.reflect.Field instance = BusApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void recommendationListsTheLinesNearThePoint() throws Exception {
        Reply<DGAHomeRecommendationResponse> reply = new Reply<DGAHomeRecommendationResponse>() {};
        // Queries at the server's sample point. The city name and the first line's departure stop
        // come from the server's own data.
        BusApiClient.getInstance().requestHomeRecommendation(new LatLng(TransitServer.SAMPLE_LAT, TransitServer.SAMPLE_LNG), reply);
        DGAHomeRecommendationResponse response = reply.await();
        assertEquals(0, response.errno);
        assertEquals("青禾市", response.mCityName);
        assertFalse(response.lines.isEmpty());
        assertTrue(response.lines.get(0).departureStop.name.startsWith("人民广场"));
    }

    @Test
    public void lineLocationAnswersForTheLineAndStop() throws Exception {
        Reply<DGPBusLocationResponse> reply = new Reply<DGPBusLocationResponse>() {};
        // The key joins a line id and a stop id with a colon, and findLocation must find that same
        // pair in the reply.
        BusApiClient.getInstance().requestLineLocation("L001:S05", 1, reply);
        DGPBusLocationResponse response = reply.await();
        assertEquals(0, response.errno);
        assertNotNull(response.findLocation("L001", "S05"));
    }

    @Test
    public void suggestionMatchesThePattern() throws Exception {
        Reply<DGPSearchSugResponse> reply = new Reply<DGPSearchSugResponse>() {};
        // The pattern K8 must match exactly one entry, and its type is line.
        BusApiClient.getInstance().requestSearchSuggestion("K8", 1, "line", "", reply);
        DGPSearchSugResponse response = reply.await();
        assertEquals(0, response.errno);
        assertEquals(1, response.getMatches().size());
        assertEquals("line", response.getMatches().get(0).type);
    }

    @Test
    public void lineQueryAnswersForTheLine() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("line_id", "L002");
        params.put("city", "1");
        Reply<DGCBaseResponse> reply = new Reply<DGCBaseResponse>() {};
        // Calls the service directly with the parameter map, and checks the reply through the
        // common base response type.
        BusApiClient.getInstance().service.queryLine(null, params, reply);
        assertEquals(0, reply.await().errno);
    }
}
