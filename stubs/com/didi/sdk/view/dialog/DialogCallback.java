// Stand-in for the host SDK's com.didi.sdk.view.dialog.DialogCallback (dialog hooks; none is used).
package com.didi.sdk.view.dialog;

public interface DialogCallback {
}
