// Stand-in for the onehybrid business agent (outside SDK): a() is the app token appended to the
// WebView User-Agent; a(Context, url) returns true when the app handled the URL itself.
package com.didi.onehybrid;

import android.content.Context;

public abstract class b_2 {
    protected final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public abstract String a();

    public abstract boolean a(Context context, String url);
}
