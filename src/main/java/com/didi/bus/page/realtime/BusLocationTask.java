/*
 * Polls bus positions for a set of lines. Each tick asks the API client for line locations using
 * the stored line parameters and the current city id, and passes on only non-null successful
 * responses through deliver. It keeps the request token so that cancelling the task also cancels
 * the request in flight.
 */
package com.didi.bus.page.realtime;

import com.didi.bus.frame.poll.TimedFetcher;
import com.didi.bus.net.BaseRpcClient;
import com.didi.bus.net.BusApiClient;
import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.util.CurrentCity;

public class BusLocationTask extends TimedFetcher<DGPBusLocationResponse> {

    private String lineParams;
    /**
     * Token from the most recent request; each tick overwrites it, so cancel reaches only the
     * latest call.
     */
    private Object requestToken;

    public void setLineParams(String lineParams) {
        this.lineParams = lineParams;
    }

    @Override
    protected void onTick() {
        requestToken = BusApiClient.getInstance().requestLineLocation(lineParams, CurrentCity.getCityId(), new BaseRpcClient.SimpleCallback<DGPBusLocationResponse>() {
            @Override
            public void onSuccess(DGPBusLocationResponse busLocationResponse) {
                if (busLocationResponse != null && busLocationResponse.isSuccess()) {
                    deliver(busLocationResponse);
                }
            }

            @Override
            public void onHttpError(int httpCode, String error) {
                super.onHttpError(httpCode, error);
            }
        });
    }

    @Override
    protected void onCancel() {
        if (requestToken != null) {
            BusApiClient.getInstance().cancelRequest(requestToken);
        }
    }
}
