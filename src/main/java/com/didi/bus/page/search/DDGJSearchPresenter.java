/*
 * Drives the bus-line search page behind the SearchView interface. It loads per-city history from
 * DGPSearchHistoryStore when the keyword is empty, and requests suggestions from BusApiClient
 * otherwise. Both paths end in showItems, which either fills the list or picks the no-history or
 * no-result tip. Only one suggestion request is tracked: each new request cancels the previous
 * one, and a cancelled SugCallback ignores late replies. A selected item is saved to history, and
 * a line item then opens line details using the latest suggestion fid.
 */
package com.didi.bus.page.search;

import android.content.Context;
import android.text.TextUtils;

import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.frame.BasePresenter;
import com.didi.bus.frame.trace.TraceUtil;
import com.didi.bus.common.location.LocationHelper;
import com.didi.bus.model.LatLng;
import com.didi.bus.net.BaseRpcClient;
import com.didi.bus.net.BusApiClient;
import com.didi.bus.page.linedetail.LineDetailLauncher;
import com.didi.bus.page.search.adapter.SearchItem;
import com.didi.bus.page.search.convert.SearchHistoryConverter;
import com.didi.bus.page.search.model.DGPSearchLine;
import com.didi.bus.page.search.model.DGPSearchMatch;
import com.didi.bus.page.search.model.DGPSearchPoi;
import com.didi.bus.page.search.model.DGPSearchSugResponse;
import com.didi.bus.page.search.store.DGPSearchHistoryStore;
import com.didi.bus.page.search.store.entity.DGPSearchHistory;
import com.didi.bus.util.CurrentCity;
import com.didi.bus.util.ServerClock;
import com.didi.sdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 大巴线路搜索列表Presenter
 *
 */
public class DDGJSearchPresenter extends BasePresenter<DDGJSearchFragment> {

    /**
     * 当前搜索的城市ID
     */
    private int cityId = -1;
    /**
     * 地址搜索结果列表view
     */
    private SearchView view;
    private PageNavigator navigator;
    /**
     * Handle of the latest suggestion request, kept so that cancelRequest can abort it.
     */
    private Object requestHandle = null;
    private DGPSearchHistoryStore historyStore;

    public DDGJSearchPresenter(SearchView view) {
        // The cast requires the view to be a DDGJSearchFragment; any other SearchView throws
        // ClassCastException here.
        super((DDGJSearchFragment) view);
        this.view = view;
        this.navigator = host.getNavigator();
        historyStore = DGPSearchHistoryStore.getInstance();
        getCityId();
    }

    public int getCityId() {
        // Keeps asking CurrentCity while no positive id is known, then caches the first positive
        // value.
        if (cityId <= 0) {
            cityId = CurrentCity.getCityId();
        }
        return cityId;
    }

    public void onTextChanged(String keyword){
        // Any request still running for an older keyword is cancelled before the new branch
        // starts.
        cancelRequest();
        if(TextUtils.isEmpty(keyword)){
            loadHistory();
        }else{
            requestSug(keyword);
        }
    }

    public void loadHistory() {
        final int cityId = getCityId();

        Context context = view.getAppContext();
        if (context == null) {
            return;
        }

        List<DGPSearchHistory> histories;
        // The view's mode picks the query: POI history, line history, or all history for the city.
        if (view.isHistoryMode()) {
            histories = historyStore.findPoisByCity(context, cityId);
        } else if (view.isDefaultMode()) {
            histories = historyStore.findLinesByCity(context, cityId);
        } else {
            histories = historyStore.findByCity(context, cityId);
        }

        // An empty line history in default mode shows the no-history tip right away through
        // showItems.
        if ((histories == null || histories.isEmpty()) &&
                view.isDefaultMode()) {
            showItems(new ArrayList<SearchItem>(), 1);
        }
        historyStore.setNoNeedRecommend(context, true);

        List<SearchItem> items = new ArrayList<>();
        // Records that have a line become line items, records that have only a POI become POI
        // items, and records with neither are skipped.
        for (DGPSearchHistory history : histories) {
            if (history.line != null) {
                DGPSearchLine line = SearchHistoryConverter.toSearchLine(history.line);
                items.add(new SearchItem(line, SearchItem.SOURCE_HISTORY));
            } else if (history.poi != null) {
                DGPSearchPoi poi = SearchHistoryConverter.toSearchPoi(history.poi);
                items.add(new SearchItem(poi, SearchItem.SOURCE_HISTORY));
            }
        }
        showItems(items, 1);
    }

    public void handleMatches(ArrayList<DGPSearchMatch> matches, String fid) {
        // An empty or missing match list shows the no-result tip and leaves currentFid unchanged.
        if (matches == null || matches.isEmpty()) {
            showItems(new ArrayList<SearchItem>(), 2);
            return;
        }

        this.currentFid = fid;

        List<SearchItem> data = new ArrayList<>();
        for (DGPSearchMatch match : matches) {
            Object dpoi = match.parseData();
            if (dpoi != null) {
                // Source 2 marks the item as a suggestion; buildSugParam relies on this mark.
                // Matches that parse to null are dropped, so if all of them do, the no-result tip
                // is shown.
                data.add(new SearchItem(dpoi, 2));
            }
        }
        showItems(data, 2);
    }

    /**
     * Fid of the latest non-empty suggestion response, used in the selection parameter and passed
     * to line details.
     */
    private String currentFid;

    // newType：1 历史记录，2 搜索建议
    private void showItems(List<SearchItem> items, int newType) {
        if (items == null) {
            items = new ArrayList<>();
        }
        
        // hasMore is true only for non-empty history. Suggestions always report false, although
        // the fragment ignores the value.
        boolean hasMore = (newType == 1 ? !items.isEmpty() : false);
        boolean noResult = true;

        view.setHasMore(hasMore);
        if(! items.isEmpty()){
            noResult = false;
            view.showLines(items);
        }
        if (noResult) {
            // Empty results show the no-history tip for types 1 and 3 and the no-result tip for
            // any other type, so an empty type 2 gives no-result.
            if (newType == 1 ||
                    newType == 3) {
                view.showNoHistory();
            } else {
                view.showNoResultTip();
            }
        }
    }


    private String buildSugParam(int position, SearchItem item) {
        // With fid "abc" and a suggestion item at position 4, the result is "abc,4"; it is empty
        // without a fid or for any other source.
        if (TextUtils.isEmpty(currentFid) || item.getSource() != 2) {
            return "";
        }
        
        return currentFid + "," + position;
    }

    public void onItemSelected(int position, SearchItem item) {
        int type = item.getType();
        // Every selection is saved before the type check, so POI items are recorded even though
        // only line items open a page.
        saveHistory(item);
        if (type == SearchItem.TYPE_LINE) {
            onLineSelected(item.getLine(), item.getSource(), buildSugParam(position, item));
        }
    }

    public void saveHistory(SearchItem item) {
        DGPSearchHistory history = null;
        int type = item.getType();
        // Items from source 4 are never saved; lines are stored with the current city id, and POIs
        // are stored with their raw tag.
        if (item.getSource() != 4) {
            if (type == SearchItem.TYPE_LINE) {
                history = new DGPSearchHistory(item.getLine(), getCityId());
            } else if (type == SearchItem.TYPE_POI) {
                history = new DGPSearchHistory(item.getPoi(),item.rawTag);
            }
        }
        if (history != null) {
            historyStore.add(view.getAppContext(), history);
        }
    }

    public void requestSug(String keyword) {
        int cityId = getCityId();
        // Without a known city no request is sent, and the view shows the empty-result state
        // instead.
        if (cityId <= 0) {
            view.showEmptyResult();
            return;
        }

        cancelRequest();
        // A fresh callback per request means that cancelling the old one cannot silence the new
        // one.
        sugCallback = new SugCallback();
        requestHandle = BusApiClient.getInstance().requestSearchSuggestion(keyword, cityId, "line", "", sugCallback);
    }

    /**
     * 线路选中后
     */
    public void onLineSelected(DGPSearchLine line, int source, String sugParam) {
        if (getCityId() <= 0) { // 无城市
            view.showToast(R.string.dgp_location_error);
            return;
        }

        LatLng latLng = LocationHelper.getLastLocation();
        // With no last known location, the selection is dropped without any message.
        if (latLng == null) {
            return;
        }

        LineDetailLauncher.LineDetailParams params = new LineDetailLauncher.LineDetailParams.
                LineDetailParamsBuilder()
                .withFid(currentFid)
                .withLineId(line.lineId)
                .withCity(getCityId())
                .withLocation(latLng)
                .build();
        LineDetailLauncher.openLineDetail(navigator, params);
        TraceUtil.trace("gale_p_t_dlapp_sugresult_ck");
    }

    public void cancelRequest() {
        if (requestHandle != null) {
            // The handle is passed to the client for cancellation.
            BusApiClient.getInstance().cancelRequest(requestHandle);
        }
        if (sugCallback != null) {
            // Marking the callback cancelled stops its result from reaching the view even if the
            // client still delivers it.
            sugCallback.cancel();
        }
    }

    private SugCallback sugCallback;

    private class SugCallback extends BaseRpcClient.SimpleCallback<DGPSearchSugResponse> {
        boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(DGPSearchSugResponse response) {
            // Replies are ignored once the page is inactive or this request has been superseded.
            if (!view.isViewActive() || cancelled) {
                return;
            }

            // A null response or a nonzero errno is treated like an empty result.
            if (response == null || response.getErrno() != 0) {
                view.showEmptyResult();
                return;
            }
            ServerClock.syncServerTime(response.getServerTime());

            ArrayList<DGPSearchMatch> matches = response.getMatches();
            handleMatches(matches, response.getFid());
        }

        @Override
        public void onHttpError(int code, String message) {
            if (!view.isViewActive() || cancelled) {
                return;
            }
            // With the network up, an HTTP failure is shown as an empty result; with the network
            // down, the retryable network-error tip appears.
            if (NetworkUtil.isNetworkAvailable(view.getAppContext())) {
                view.showEmptyResult();
            } else {
                view.showNetworkError();
            }
        }
    }
}
