// Stand-in for the host SDK's com.didi.sdk.view.dialog.DialogConfig (look of the SDK dialogs).
package com.didi.sdk.view.dialog;

public class DialogConfig {
    private int backgroundResource;

    public void setBackgroundResource(int resId) {
        backgroundResource = resId;
    }

    /** The drawable id of the dialogs' background; 0 = none. */
    public int getBackgroundResource() {
        return backgroundResource;
    }
}
