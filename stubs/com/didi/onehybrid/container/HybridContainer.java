// Stand-in for the onehybrid container role (outside SDK): implemented by FusionWebView.
package com.didi.onehybrid.container;

public interface HybridContainer {
}
