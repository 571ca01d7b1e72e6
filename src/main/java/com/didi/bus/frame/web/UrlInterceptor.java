/*
 * Second check in the fragment's URL chain; it returns false for every URL, so loads pass on.
 */
package com.didi.bus.frame.web;

import android.webkit.WebView;

public class UrlInterceptor {

    public boolean shouldInterceptUrl(WebView view, String url) {
        return false;
    }
}
