// Stand-in for the onehybrid WebChromeClient base (outside SDK).
package com.didi.onehybrid.container;

import android.webkit.WebChromeClient;

public class a extends WebChromeClient {
    protected final FusionWebView webView;

    public a(FusionWebView webView) {
        this.webView = webView;
    }
}
