/*
 * Loads recommended nearby lines for the real-time page and keeps their arrival estimates current.
 * A request starts from the last known position, or registers a location listener when there is
 * none. A successful response caches the city and position, is shown through the fragment, and its
 * lines become the parameter string for a polling BusLocationTask. Each poll result is matched
 * back to the cached lines by line and stop id to rebuild their ETAs before the list is redrawn.
 * Polling stops on pause, on destroy and before each new recommendation fetch, and restarts on
 * resume when line parameters exist.
 */
package com.didi.bus.page.realtime;

import android.Manifest;
import android.location.Location;
import android.support.annotation.NonNull;

import com.didi.bus.DDGJApplication;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.poll.TimedFetcher;
import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.common.location.LocationHelper;
import com.didi.bus.model.LatLng;
import com.didi.bus.net.BaseRpcClient;
import com.didi.bus.net.BusApiClient;
import com.didi.bus.net.location.DGPBusLocation;
import com.didi.bus.net.location.DGPBusLocationResponse;
import com.didi.bus.page.realtime.eta.EtaCalculator;
import com.didi.bus.page.realtime.model.DGAHomeRecommendationResponse;
import com.didi.bus.page.realtime.model.DGARecommendLocation;
import com.didi.bus.page.realtime.model.LineLocationParam;
import com.didi.bus.page.realtime.view.ErrorView;
import com.didi.bus.util.BusLog;
import com.didi.bus.util.CurrentCity;
import com.didi.bus.util.ServerClock;
import com.didi.bus.util.VersionUtil;
import com.didi.sdk.util.NetworkUtil;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.bigdata.dp.locsdk.LocationResult;
import com.didichuxing.bigdata.dp.locsdk.LocationListener;
import com.didichuxing.bigdata.dp.locsdk.ResolveRequest;

import java.util.ArrayList;

public class RealTimePresenter extends BasePresenter<DDGJRealTimeFragment> {

    private BusLocationTask locationTask;
    /**
     * Time of the last response that cached a city. A value of 0, either initially or after a
     * forced refresh, makes both the reuse window in requestRecommendations and the loading check
     * in onCreate treat it as expired.
     */
    private long lastRequestTime;
    /**
     * Makes showGuideOnce show the guide header only after the first successful load with lines in
     * this presenter's life.
     */
    private boolean firstLoad = true;

    /**
     * Position the last cached response was fetched for; it is compared with the current position
     * to skip nearby repeats.
     */
    private LatLng lastLocation = null;
    private DGAHomeRecommendationResponse recommendResponse;
    /**
     * Latest poll result with at least one location; it is kept across new recommendation
     * responses and applied to them.
     */
    private DGPBusLocationResponse busLocationResponse;
    /**
     * Encoded line and stop list for the poller; a blank value means no polling.
     */
    private String lineParams;
    /**
     * Counts location errors since updates were last requested; it is reset each time the listener
     * is registered.
     */
    private int gpsRetryCount = 0;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(LocationResult locationResult) {
            // The listener removes itself on the first fix, so each registration leads to at most
            // one recommendation request.
            LocationHelper.removeLocationUpdates(locationListener);

            if (!LatLng.isValidCoordinate(locationResult.getLatitude(), locationResult.getLongitude())) {
                resetLoadingState();
                view.showEmptyResult();
            } else {
                // 获取定位成功，预热ApiClient
                BusApiClient.getInstance().warmUp();
                // 使用上次请求的refreshType
                requestRecommendations(forceRefresh);
            }
        }

        @Override
        public void onStatusUpdate(String provider, int status, String extras) {
        }

        @Override
        public void onLocationError(int reason, ResolveRequest request) {
            // 页面已经切出
            if (!view.canShowPage()) {
                return;
            }

            // 没有定位权限
            if (!SystemUtil.checkPermission(DDGJApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationHelper.removeLocationUpdates(locationListener);

                resetLoadingState();
                view.showLocateFailure(ErrorView.ERROR_TYPE_OFF_LOCATION, null);
                return;
            }
            // 没有网络
            if (!NetworkUtil.isNetworkAvailable(view.getContext())) {
                LocationHelper.removeLocationUpdates(locationListener);

                resetLoadingState();
                view.showEmptyResult();
                return;
            }
            // gps没打开，和定位失败分开显示
            if (!SystemUtil.isGpsEnabled()) {
                LocationHelper.removeLocationUpdates(locationListener);

                resetLoadingState();
                view.showLocateFailure(ErrorView.ERROR_TYPE_LOC_FAILED, null);
                return;
            }
            // 定位失败，最多重试10次
            gpsRetryCount++;
            // Until the 11th error nothing changes on screen and the listener stays registered;
            // the 11th error removes it and shows the empty result.
            if (gpsRetryCount > 10) {
                LocationHelper.removeLocationUpdates(locationListener);

                resetLoadingState();
                view.showEmptyResult();
            }
        }
    };
    private TimedFetcher.Callback<DGPBusLocationResponse> locationCallback =
            new TimedFetcher.Callback<DGPBusLocationResponse>() {
                @Override
                public void onResult(DGPBusLocationResponse result) {
                    // Results for a page that can no longer be shown are dropped, and empty
                    // results never replace the cached one, so the previous ETAs stay.
                    if (!view.canShowPage()) return;

                    if (result != null && result.location != null && result.location.size() != 0) {
                        busLocationResponse = result;
                        updateRecommendations();
                    }
                }
            };

    /**
     * Refresh flag from the most recent requestRecommendations call; the location listener reuses
     * it when a fix arrives.
     */
    private boolean forceRefresh = false;

    RealTimePresenter(@NonNull DDGJRealTimeFragment view) {
        super(view);
    }

    /**
     * Writes an ETA into each cached line in place from the poll entry found by line and departure
     * stop id, using the line's real-time flag. With no poll result yet, the lines are shown
     * unchanged.
     */
    private void updateRecommendations() {
        if (recommendResponse == null) {
            BusLog.lscLogger.error("mRecommendResponse is null");
            return;
        }
        if (busLocationResponse == null) {
            view.showLocations(recommendResponse.lines);
        } else {
            for (DGARecommendLocation location : recommendResponse.lines) {
                DGPBusLocation busLocation = busLocationResponse.findLocation(
                        location.line.lineId,
                        location.departureStop.stopId);
                location.eta = EtaCalculator.buildEta(view.getContext(), busLocation, location.line.isRealTime());
            }
            view.showLocations(recommendResponse.lines);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The loading text shows only when the reuse window has passed and no city name is stored
        // yet; for a new presenter, lastRequestTime is 0, so the time check passes.
        if (System.currentTimeMillis() - lastRequestTime > 30601000L && VersionUtil.isBlank(CurrentCity.getCityName())) {
            // 尚无城市信息时显示loading
            view.showLoadingMessage("加载中");
        }
        requestRecommendations(false);
        // startLocationTask stops instead of starting when no line parameters are set.
        startLocationTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationTask();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns null until a response with a non-empty line list has been stored.
     */
    public String getRecommendFid() {
        if (this.recommendResponse != null) {
            return this.recommendResponse.fid;
        } else {
            return null;
        }
    }

    /**
     * Example: not forced, 20 minutes after the last success, with the new fix 800 m from the
     * cached position, the request is skipped and only the loading state is cleared. At 1500 m, or
     * when forced, a new fetch runs.
     */
    public void requestRecommendations(boolean refreshType) {
        forceRefresh = refreshType;
        if (forceRefresh) {
            lastRequestTime = 0;
        }

        LatLng location = LocationHelper.getLastKnownLocation();
        // With no known position the listener is registered instead, and it calls back here once a
        // valid fix arrives.
        if (location == null) {
            gpsRetryCount = 0;
            LocationHelper.requestLocationUpdates(locationListener);
        } else {
            // 非强制刷新时，若距上次请求位置不超过1000米则不重新请求
            if (!forceRefresh &&
                    System.currentTimeMillis() - lastRequestTime <= 30601000L &&
                    lastLocation != null) {
                // Location.distanceBetween writes the distance in meters to results[0], which is
                // compared with the 1000 m limit.
                float[] results = new float[2];
                Location.distanceBetween(location.latitude, location.longitude,
                        lastLocation.latitude, lastLocation.longitude, results);
                if (results[0] <= 1000) {
                    resetLoadingState();
                    return;
                }
            }
            fetchRecommendations(location);
        }
    }

    /**
     * Clears both the loading animation and the pull-to-refresh spinner, whichever is showing.
     */
    private void resetLoadingState() {
        view.dismissLoading();
        view.finishRefresh();
    }

    private void fetchRecommendations(final LatLng location) {
        // Polling stops before the request so the old lines are not polled while new ones load;
        // this callback restarts it only in the branch that stores new lines.
        stopLocationTask();
        BusApiClient.getInstance().requestHomeRecommendation(location, new BaseRpcClient.SimpleCallback<DGAHomeRecommendationResponse>() {
            @Override
            public void onSuccess(final DGAHomeRecommendationResponse response) {
                super.onSuccess(response);
                // A response for an inactive view is dropped without clearing the loading state.
                if (!isViewActive()) return;

                if (response == null) {
                    resetLoadingState();
                    view.showEmptyResult();
                    return;
                }

                resetLoadingState();
                // errno 110 still caches the city and position and sets the request time, so a
                // repeat within the window and 1000 m is skipped, but the fragment shows the
                // unavailable error instead of lines.
                if (response.errno == 110) {
                    cacheCityFromResponse(location, response);
                    view.showLocationUnavailable();
                    lastRequestTime = System.currentTimeMillis();
                } else if (!response.isSuccess()) {
                    view.showEmptyResult();
                } else {
                    cacheCityFromResponse(location, response);
                    lastRequestTime = System.currentTimeMillis();

                    // 同步服务器时间
                    ServerClock.syncServerTime(response.getServerTime());

                    // An empty line list shows the no-result tip but leaves the previous
                    // recommendResponse and lineParams in place.
                    if (response.lines == null || response.lines.isEmpty()) {
                        view.showNoResultTip();
                    } else {
                        // The response must be stored before updateRecommendations reads it, and
                        // the lines become poll parameters only after that.
                        recommendResponse = response;
                        updateRecommendations();
                        TraceUtil.traceWithExtra("gale_p_t_dlapp_real_sw", "num", 1);
                        showGuideOnce();
                        buildLineParams(response.lines);
                        startLocationTask();
                    }
                }
            }

            @Override
            public void onHttpError(int errorCode, String errorMessage) {
                // HTTP errors leave lastRequestTime and lastLocation untouched.
                super.onHttpError(errorCode, errorMessage);
                resetLoadingState();

                view.showEmptyResult();
            }
        });
    }

    /**
     * Stores the fix, then the response's city id and name in CurrentCity, which BusLocationTask
     * and the fragment read later.
     */
    private void cacheCityFromResponse(LatLng location, DGAHomeRecommendationResponse response) {
        BusLog.lscLogger.info("revert poi city: %s, %s", response.mCityName, response.mCityId);
        this.lastLocation = location;
        CurrentCity.setCityId(response.mCityId);
        CurrentCity.setCityName(response.mCityName);
    }

    private void showGuideOnce() {
        if (firstLoad) {
            firstLoad = false;
            view.showGuideHeader();
            // After 3000 ms the header is hidden, but only if the page is still visible at that
            // moment.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.isPageVisible()) {
                        view.hideGuideHeader();
                    }
                }
            }, 3000);
        }
    }

    private void startLocationTask() {
        // Blank parameters stop any running poll instead, so a poll never runs with an empty line
        // list.
        if (VersionUtil.isBlank(lineParams)) {
            stopLocationTask();
            return;
        }
        // One task is reused, and its parameters are reset before each start, so a restart after a
        // new recommendation polls the new lines.
        if (locationTask == null) {
            locationTask = new BusLocationTask();
        }
        locationTask.setLineParams(lineParams);
        locationTask.start(30 * 1000, locationCallback);
    }

    private void stopLocationTask() {
        if (locationTask != null) {
            locationTask.stop();
        }
    }

    /**
     * Adds each line's id, departure stop id and real-time flag in list order, and keeps only the
     * resulting string.
     */
    private void buildLineParams(ArrayList<DGARecommendLocation> lines) {
        LineLocationParam param = new LineLocationParam();
        for (int i = 0; i < lines.size(); ++i) {
            DGARecommendLocation line = lines.get(i);
            param.addLine(line.line.lineId, line.departureStop.stopId, line.line.realTimeAvailable);
        }
        lineParams = param.toString();
    }
}
