package com.didi.bus.net;

import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didi.bus.page.search.model.DGPSearchSugResponse;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.rpc.annotation.g;
import com.didichuxing.foundation.rpc.annotation.h;
import com.didichuxing.foundation.rpc.annotation.i;
import com.didichuxing.foundation.rpc.annotation.k;
import com.didichuxing.foundation.rpc.j;

import java.util.HashMap;

@com.didichuxing.foundation.rpc.annotation.e(a = "/api/transit")
public interface BusApi extends j {
    /**
     * Only this method carries the h and k annotations; the other three methods do not.
     */
    @com.didichuxing.foundation.rpc.annotation.b(a = GsonResponseConverter.class)
    @com.didichuxing.foundation.net.rpc.http.a.e(a = "application/json")
    @i(a = GsonRequestConverter.class)
    @h(a = 1)
    @k(a = 5000, b = 5000, c = 5000)
    @com.didichuxing.foundation.rpc.annotation.e(a = "/line/recommendation")
    Object requestRecommendation(@g(a = "") HashMap<String, String> extraParams, @com.didichuxing.foundation.rpc.annotation.a(a = "") HashMap<String, String> params, @com.didichuxing.foundation.rpc.annotation.j(a = ThreadType.MAIN) j.a<DGAHomeRecommendationResponse> callback);

    @com.didichuxing.foundation.rpc.annotation.b(a = GsonResponseConverter.class)
    @com.didichuxing.foundation.net.rpc.http.a.e(a = "application/json")
    @i(a = GsonRequestConverter.class)
    @com.didichuxing.foundation.rpc.annotation.e(a = "/line/location")
    Object requestLineLocation(@g(a = "") HashMap<String, String> extraParams, @com.didichuxing.foundation.rpc.annotation.a(a = "") HashMap<String, String> params, @com.didichuxing.foundation.rpc.annotation.j(a = ThreadType.MAIN) j.a<DGPBusLocationResponse> callback);

    @com.didichuxing.foundation.rpc.annotation.b(a = GsonResponseConverter.class)
    @com.didichuxing.foundation.net.rpc.http.a.e(a = "application/json")
    @i(a = GsonRequestConverter.class)
    @com.didichuxing.foundation.rpc.annotation.e(a = "/search/suggest")
    Object requestSearchSuggestion(@g(a = "") HashMap<String, String> extraParams, @com.didichuxing.foundation.rpc.annotation.a(a = "") HashMap<String, String> params, @com.didichuxing.foundation.rpc.annotation.j(a = ThreadType.MAIN) j.a<DGPSearchSugResponse> callback);

    /**
     * The callback is typed to DGCBaseResponse, so only errno, errmsg and server time are exposed
     * from this call.
     */
    @com.didichuxing.foundation.rpc.annotation.b(a = GsonResponseConverter.class)
    @com.didichuxing.foundation.net.rpc.http.a.e(a = "application/json")
    @i(a = GsonRequestConverter.class)
    @com.didichuxing.foundation.rpc.annotation.e(a = "/line/query")
    Object queryLine(@g(a = "") HashMap<String, String> extraParams, @com.didichuxing.foundation.rpc.annotation.a(a = "") HashMap<String, String> params, @com.didichuxing.foundation.rpc.annotation.j(a = ThreadType.MAIN) j.a<DGCBaseResponse> callback);
}
