// Stand-in for the onehybrid business agent (outside SDK): getUserAgentSuffix() is the app token
// appended to the WebView User-Agent; handleUrl(Context, url) returns true when the app handled the
// URL itself.
package com.didi.onehybrid;

import android.content.Context;

public abstract class BusinessAgent {
    protected final Context context;

    public BusinessAgent(Context context) {
        this.context = context;
    }

    public abstract String getUserAgentSuffix();

    public abstract boolean handleUrl(Context context, String url);
}
