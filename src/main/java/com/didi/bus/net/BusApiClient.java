/*
 * Singleton client for the transit API that turns typed arguments into body maps for BusApi and
 * hands the caller's callback straight through. Three request methods return the RPC call's result
 * to the caller. warmUp fires one throwaway line query, and a flag records whether it succeeded.
 */
package com.didi.bus.net;

import com.didi.bus.model.LatLng;
import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didi.bus.page.search.model.DGPSearchSugResponse;

import java.util.HashMap;

public class BusApiClient extends BaseRpcClient<BusApi> {
    private static volatile BusApiClient instance;
    private boolean warmedUp = false;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps creation to one instance.
     */
    public static BusApiClient getInstance() {
        if (instance == null) {
            synchronized (BusApiClient.class) {
                if (instance == null) {
                    instance = new BusApiClient();
                }
            }
        }
        return instance;
    }

    @Override
    public String getBaseUrl() {
        // Uses the bus.api.baseUrl system property when set, else a built-in host; this runs
        // during the superclass constructor.
        return System.getProperty("bus.api.baseUrl", "https://transit.bus.example");
    }

    public Object requestHomeRecommendation(LatLng latLng, BaseRpcClient.SimpleCallback<DGAHomeRecommendationResponse> simpleCallback) {
        HashMap<String, String> params = defaultParams();
        // defaultParams may already hold lat and lng from the last known location; these puts
        // overwrite them with the requested point.
        params.put("lat", latLng.toLatitudeString());
        params.put("lng", latLng.toLongitudeString());
        params.put("need_all_nearby", "yes");
        params.put("mode", "3");
        return this.service.requestRecommendation(null, params, simpleCallback);
    }

    public Object requestLineLocation(String lineStops, int cityId, BaseRpcClient.SimpleCallback<DGPBusLocationResponse> simpleCallback) {
        // Starts from an empty map instead of defaultParams, so none of the shared device and
        // location fields go out with this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("pages", "6");
        params.put("line_stops", lineStops);
        params.put("city", String.valueOf(cityId));
        return this.service.requestLineLocation(null, params, simpleCallback);
    }

    public Object requestSearchSuggestion(String pattern, int cityId, String filter, String nearbyStrategy, BaseRpcClient.SimpleCallback<DGPSearchSugResponse> simpleCallback) {
        HashMap<String, String> params = defaultParams();
        params.put("pattern", pattern);
        params.put("city", cityId + "");
        params.put("filter", filter);
        params.put("nearby_strategy", nearbyStrategy);
        return this.service.requestSearchSuggestion(null, params, simpleCallback);
    }

    // Sends a placeholder line query once; later calls are skipped after a response arrives.
    public void warmUp() {
        // Only onSuccess sets the flag, without checking errno. A transport failure goes to the
        // no-op onHttpError, so the next warmUp sends again, and calls made before the first
        // response also send.
        if (!this.warmedUp) {
            HashMap<String, String> params = defaultParams();
            params.put("line_id", "11111111");
            params.put("city", "1");
            this.service.queryLine(null, params, new BaseRpcClient.SimpleCallback<DGCBaseResponse>() {
                @Override
                public void onSuccess(DGCBaseResponse response) {
                    super.onSuccess(response);
                    BusApiClient.this.warmedUp = true;
                }
            });
        }
    }

    public void resetWarmUp() {
        this.warmedUp = false;
    }

    @Override
    public Class<BusApi> getServiceClass() {
        return BusApi.class;
    }
}
