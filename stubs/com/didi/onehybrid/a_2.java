// Stand-in for the onehybrid module base class (outside SDK): subclasses expose methods marked
// with @com.didi.onehybrid.c.i to JS through FusionWebView's bridge.
package com.didi.onehybrid;

public abstract class a_2 {
}
