// Stand-in for the onehybrid UI-update callback (outside SDK): the host page implements it.
package com.didi.onehybrid.container;

public interface d {
    void a(String action, Object... args);
}
