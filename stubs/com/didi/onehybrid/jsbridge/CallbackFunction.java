// Stand-in for the onehybrid JS callback handle (outside SDK): built by FusionWebView's bridge
// from a callback id that the page passes.
package com.didi.onehybrid.jsbridge;

public interface CallbackFunction {
    void call(Object... args);
}
