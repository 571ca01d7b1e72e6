/*
 * Declares the transit endpoints as an RPC interface under the /api/transit prefix. Each method is
 * a JSON POST whose body map is serialized by GsonRequestConverter and whose reply is parsed by
 * GsonResponseConverter into the callback's response type. The callback is delivered on the main
 * thread. BusApiClient builds the body maps and passes null for the query map.
 */
package com.didi.bus.net;

import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didi.bus.page.search.model.DGPSearchSugResponse;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.CallbackThread;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.RequestConverterClass;
import com.didichuxing.foundation.rpc.annotation.ResponseAdapterClass;
import com.didichuxing.foundation.rpc.annotation.Retry;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.rpc.annotation.Timeout;

import java.util.HashMap;

@Path("/api/transit")
public interface BusApi extends RpcService {
    /**
     * Only this method carries the Retry and Timeout annotations; the other three methods do not.
     */
    @ResponseAdapterClass(GsonResponseConverter.class)
    @Post(contentType = "application/json")
    @RequestConverterClass(GsonRequestConverter.class)
    @Retry(1)
    @Timeout(connect = 5000, read = 5000, write = 5000)
    @Path("/line/recommendation")
    Object requestRecommendation(@QueryParameter("") HashMap<String, String> extraParams, @BodyParameter("") HashMap<String, String> params, @CallbackThread(ThreadType.MAIN) RpcService.Callback<DGAHomeRecommendationResponse> callback);

    @ResponseAdapterClass(GsonResponseConverter.class)
    @Post(contentType = "application/json")
    @RequestConverterClass(GsonRequestConverter.class)
    @Path("/line/location")
    Object requestLineLocation(@QueryParameter("") HashMap<String, String> extraParams, @BodyParameter("") HashMap<String, String> params, @CallbackThread(ThreadType.MAIN) RpcService.Callback<DGPBusLocationResponse> callback);

    @ResponseAdapterClass(GsonResponseConverter.class)
    @Post(contentType = "application/json")
    @RequestConverterClass(GsonRequestConverter.class)
    @Path("/search/suggest")
    Object requestSearchSuggestion(@QueryParameter("") HashMap<String, String> extraParams, @BodyParameter("") HashMap<String, String> params, @CallbackThread(ThreadType.MAIN) RpcService.Callback<DGPSearchSugResponse> callback);

    @ResponseAdapterClass(GsonResponseConverter.class)
    @Post(contentType = "application/json")
    @RequestConverterClass(GsonRequestConverter.class)
    @Path("/line/query")
    Object queryLine(@QueryParameter("") HashMap<String, String> extraParams, @BodyParameter("") HashMap<String, String> params, @CallbackThread(ThreadType.MAIN) RpcService.Callback<DGCBaseResponse> callback);
}
