// Stand-in for the host SDK's com.didi.sdk.view.dialog.ProgressDialogFragment (modal loading dialog).
package com.didi.sdk.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment {
    private String message;
    private TextView messageView;

    public void setContent(String message, boolean cancelable) {
        this.message = message;
        setCancelable(cancelable);
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(layout);
        DialogConfig config = DialogManager.getInstance().getConfig();
        if (config != null && config.getBackgroundResource() != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(config.getBackgroundResource());
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageView = null;
    }
}
