/*
 * A FrameLayout that inflates its own title-bar layout and exposes setters for the title text, the
 * visibility of the close and more buttons, and the back and close click listeners.
 */
package com.didi.bus.frame.web;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.didi.bus.R;

/**
 * Title bar of the web and about pages: back, title, close and more.
 */
public class WebTitleBar extends FrameLayout {

    private View backView;
    private TextView titleView;
    private View closeView;
    private View moreView;

    public WebTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as root, so the layout's children become the bar's children; the
        // four lookups below need those ids in that layout, or the matching setters throw.
        LayoutInflater.from(context).inflate(R.layout.dgp_view_web_title_bar, this);
        backView = findViewById(R.id.dgp_title_bar_back);
        titleView = findViewById(R.id.dgp_title_bar_title);
        closeView = findViewById(R.id.dgp_title_bar_close);
        moreView = findViewById(R.id.dgp_title_bar_more);
    }

    /**
     * Takes a string resource id; setTitleName takes the text itself.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleName(String title) {
        titleView.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeView.setVisibility(visibility);
    }

    public void setMoreBtnVisibility(int visibility) {
        moreView.setVisibility(visibility);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
