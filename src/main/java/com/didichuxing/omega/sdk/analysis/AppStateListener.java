/*
 * Callbacks for when the application moves to the foreground or to the background.
 */
package com.didichuxing.omega.sdk.analysis;

public interface AppStateListener {

    void applicationForegrounded();

    void applicationBackgrounded();
}
