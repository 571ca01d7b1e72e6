// Stand-in for the host SDK's com.didi.sdk.view.dialog.DialogManager (holds the dialogs' config and callback).
package com.didi.sdk.view.dialog;

public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    private volatile DialogConfig config;
    private volatile DialogCallback callback;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(DialogConfig config) {
        this.config = config;
    }

    public DialogConfig getConfig() {
        return config;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
