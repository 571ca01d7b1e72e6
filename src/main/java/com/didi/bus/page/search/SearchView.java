/*
 * Contract that DDGJSearchPresenter uses to drive the search page: it renders results, tips and
 * toasts, and answers questions about the search mode, whether the view is active, and the
 * application context.
 */
package com.didi.bus.page.search;

import android.content.Context;

import com.didi.bus.page.search.adapter.SearchItem;

import java.util.List;

public interface SearchView {

    void showLines(List<SearchItem> list);

    void setHasMore(boolean hasMore);

    boolean isViewActive();

    boolean isHistoryMode();

    boolean isDefaultMode();

    void showNoResultTip();

    void showNoHistory();

    void showNetworkError();

    void showEmptyResult();

    void showToast(int messageId);

    Context getAppContext();
}
