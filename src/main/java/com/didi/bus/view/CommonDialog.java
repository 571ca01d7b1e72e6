/*
 * A full-screen transparent dialog with a title, a message and cancel and confirm buttons,
 * configured through DialogBuilder. The setters only store values. create builds the dialog, fills
 * the layout's views and wires the buttons, falling back to default labels and to a plain dismiss
 * when no listener is given. A MessageLinkBean sets the message to text in which a given range is
 * a link; the link opens a web page and closes the dialog.
 */
package com.didi.bus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.didi.bus.PageNavigator;
import com.didi.bus.R;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.model.MessageLinkBean;

public class CommonDialog extends Dialog {

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Values are read only when create runs, so setters called after create have no effect on that
     * dialog.
     */
    public static class DialogBuilder {
        private String title;
        private String cancelText;
        private String confirmText;
        private Context context;
        /**
         * Applied through dialog.setCancelable at the end of create; it governs back presses and
         * outside taps, not the buttons.
         */
        private boolean cancelable = true;
        private ButtonClickListener cancelListener;
        private ButtonClickListener confirmListener;
        private String message;
        private MessageLinkBean linkMessage;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public  DialogBuilder setLinkMessage(MessageLinkBean linkMessage) {
            this.linkMessage = linkMessage;
            return this;
        }

        public DialogBuilder setConfirmButton(String confirmText, ButtonClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        public DialogBuilder setCancelButton(String cancelText, ButtonClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context, R.style.dialog_transparent_style);
            Window window = dialog.getWindow();
            if(window != null){
                // Before KitKat the window goes fullscreen; from KitKat on, translucent status and
                // navigation bars let the transparent window reach under the system bars.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                            , WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                window.setContentView(R.layout.didi_dialog_layout);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                // The window fills the screen in both directions, and the layout's own views place
                // the visible card.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setAttributes(lp);

                TextView titleView = window.findViewById(R.id.tv_title);
                TextView messageView = window.findViewById(R.id.tv_message);
                TextView tv_cancel = window.findViewById(R.id.tv_cancel);
                TextView tv_confirm = window.findViewById(R.id.tv_confirm);
                // A null or empty text falls back to the built-in default labels for cancel and
                // confirm.
                tv_cancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
                // When a listener is given, the dialog is not dismissed automatically; the
                // listener receives the dialog and must close it itself.
                tv_cancel.setOnClickListener(v -> {
                    if (cancelListener == null) {
                        dialog.dismiss();
                    } else {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
                tv_confirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
                tv_confirm.setOnClickListener(v -> {
                    if (confirmListener != null) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                 });
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                }
                if (linkMessage != null) {
                    // Marks a clickable range of the message; for example, "Read the terms" with
                    // start 9 and end 14 makes "terms" the link. Indexes out of range make setSpan
                    // throw.
                    SpannableStringBuilder builder = new SpannableStringBuilder(linkMessage.getMessage());
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            DGPWebFragment.PageConfigModel pageConfigModel = new DGPWebFragment.PageConfigModel();
                            pageConfigModel.url = linkMessage.getUrl();
                            pageConfigModel.title = linkMessage.getTitle();
                            // The web page opens only when the context is a FragmentActivity, but
                            // the dialog is dismissed in every case.
                            if (context instanceof FragmentActivity) {
                                PageNavigator pageNavigator = new PageNavigator(((FragmentActivity)context));
                                DGPWebFragment.launch(pageNavigator, pageConfigModel);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Draws the link in the colour resource without an underline or a
                            // shadow.
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(context, R.color.dgc_3891e5));
                            ds.setUnderlineText(false);
                            ds.clearShadowLayer();
                        }
                    };
                    builder.setSpan(clickableSpan, linkMessage.getStart(), linkMessage.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent
                    // highlight hides the tap flash.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    messageView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    // Set after the plain message, so a link message replaces it.
                    messageView.setText(builder);
                }

                if(!TextUtils.isEmpty(title)){
                    titleView.setText(title);
                }else{
                    // An empty title hides the view instead of leaving a blank line.
                    titleView.setVisibility(View.GONE);
                }
                dialog.setCancelable(cancelable);
            }

            return dialog;
        }
    }


    /**
     * buttonType is DialogInterface.BUTTON_NEGATIVE for cancel and BUTTON_POSITIVE for confirm.
     */
    public interface ButtonClickListener {
        void onClick(Dialog dialog, int buttonType);
    }
}
