// Stand-in for the onehybrid WebViewClient base (outside SDK): lets the engine's business agent
// take over URLs. The framework's request overloads fall through to the String overloads.
package com.didi.onehybrid.container;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.onehybrid.b_2;

public class b extends WebViewClient {
    protected final c_2 container;

    public b(c_2 container) {
        this.container = container;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        b_2 agent = com.didi.onehybrid.c_2.getAgent();
        return agent != null && agent.a(view.getContext(), url);
    }
}
