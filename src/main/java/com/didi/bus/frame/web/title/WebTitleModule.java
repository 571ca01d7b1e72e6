package com.didi.bus.frame.web.title;

import android.util.Log;

import com.didi.onehybrid.a_2;
import com.didi.onehybrid.c.c_2;
import com.didi.onehybrid.c.i;

public class WebTitleModule extends a_2 {
    private c_2 backPressCallback;

    @i(a = "setBackPressListener")
    public void interceptBackKey(boolean needIntercept, c_2 callbackFunction) {
        // Passing false drops any stored callback; passing true with a null callback also leaves
        // none, which the second log reports.
        if (needIntercept) {
            this.backPressCallback = callbackFunction;
        } else {
            this.backPressCallback = null;
        }
        Log.d("WebTitleModule", "set  callbackFunction listen:" + needIntercept);
        if (this.backPressCallback == null) {
            Log.d("WebTitleModule", "set  callbackFunction is null");
        }
    }

    public c_2 getBackPressCallback() {
        return this.backPressCallback;
    }
}
