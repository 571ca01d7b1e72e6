// Stand-in for the onehybrid UI-update callback (outside SDK): the host page implements it.
package com.didi.onehybrid.container;

public interface UpdateUIHandler {
    void updateUI(String action, Object... args);
}
