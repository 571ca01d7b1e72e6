/*
 * Lets a hybrid web page register or clear a back-press callback through the JS bridge. The module
 * keeps at most one callback, which native code reads back with getBackPressCallback, and each new
 * call replaces the previous one.
 */
package com.didi.bus.frame.web.title;

import android.util.Log;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsMethod;

public class WebTitleModule extends BaseHybridModule {
    private CallbackFunction backPressCallback;

    @JsMethod("setBackPressListener")
    public void interceptBackKey(boolean needIntercept, CallbackFunction callbackFunction) {
        if (needIntercept) {
            this.backPressCallback = callbackFunction;
        } else {
            this.backPressCallback = null;
        }
        Log.d("WebTitleModule", "set  callbackFunction listen:" + needIntercept);
        // Also reached when needIntercept is true but the page passed a null callback.
        if (this.backPressCallback == null) {
            Log.d("WebTitleModule", "set  callbackFunction is null");
        }
    }

    public CallbackFunction getBackPressCallback() {
        return this.backPressCallback;
    }
}
