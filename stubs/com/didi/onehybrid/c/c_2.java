// Stand-in for the onehybrid JS callback handle (outside SDK): built by FusionWebView's bridge
// from a callback id that the page passes.
package com.didi.onehybrid.c;

public interface c_2 {
    void call(Object... args);
}
