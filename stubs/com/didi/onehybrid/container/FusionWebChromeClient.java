// Stand-in for the onehybrid WebChromeClient base (outside SDK).
package com.didi.onehybrid.container;

import android.webkit.WebChromeClient;

public class FusionWebChromeClient extends WebChromeClient {
    protected final FusionWebView webView;

    public FusionWebChromeClient(FusionWebView webView) {
        this.webView = webView;
    }
}
