// Stand-in for the onehybrid module base class (outside SDK): subclasses expose methods marked
// with @com.didi.onehybrid.jsbridge.JsMethod to JS through FusionWebView's bridge.
package com.didi.onehybrid;

public abstract class BaseHybridModule {
}
