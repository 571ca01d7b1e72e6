// Stand-in for the onehybrid WebViewClient base (outside SDK): lets the engine's business agent
// take over URLs. The framework's request overloads fall through to the String overloads.
package com.didi.onehybrid.container;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.onehybrid.BusinessAgent;
import com.didi.onehybrid.FusionEngine;

public class FusionWebViewClient extends WebViewClient {
    protected final HybridContainer container;

    public FusionWebViewClient(HybridContainer container) {
        this.container = container;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BusinessAgent agent = FusionEngine.getAgent();
        return agent != null && agent.handleUrl(view.getContext(), url);
    }
}
