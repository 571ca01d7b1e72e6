/*
 * Presenter bound to a DGPWebFragment. The fragment's web client asks shouldInterceptUrl first on
 * each navigation, and a false result, as here for every URL, lets the load continue.
 */
package com.didi.bus.frame.web;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.didi.bus.PageNavigator;
import com.didi.bus.frame.BasePresenter;

public class WebUrlHandler extends BasePresenter<DGPWebFragment> {
    private PageNavigator navigator;

    WebUrlHandler(PageNavigator navigator, @NonNull DGPWebFragment view) {
        super(view);
        this.navigator = navigator;
    }

    public boolean shouldInterceptUrl(WebView view, String url) {
        return false;
    }
}
