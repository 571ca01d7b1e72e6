/*
 * Contract for pages that parent pages pass hide and show events to.
 */
package com.didi.bus.frame;

public interface PageLifecycle {

    void hidePage();
    void showPage();

    boolean isPageVisible();
}
