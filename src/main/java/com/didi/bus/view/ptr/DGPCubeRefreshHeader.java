/*
 * Drives a pull-to-refresh header from PtrFrameLayout callbacks, using a tip label, a progress
 * ring and an image. While the user drags, onUIPositionChange fills the ring in proportion to the
 * pull distance and switches the tip when the refresh threshold is crossed. onUIRefreshBegin hides
 * the ring and plays a frame animation in the image. onUIRefreshComplete hides both and shows a
 * success text. onUIReset stops the animation, restores the static icon and empties the ring for
 * the next pull.
 */
package com.didi.bus.view.ptr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.bus.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class DGPCubeRefreshHeader extends LinearLayout implements PtrUIHandler {
    /**
     * Tag for every Log.d call made through log().
     */
    public static final String TAG = "a";

    private ImageView imageView;
    private TextView tipText;
    private DGPCubeRefreshHeaderCircle circle;
    /**
     * Loaded once in initView; startLoading puts it in imageView and reset swaps it back out for
     * the static icon.
     */
    private AnimationDrawable loadingAnimation;

    public DGPCubeRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public DGPCubeRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dgp_cube_refresh_header, this);
        this.tipText = findViewById(R.id.dgp_header_text);
        this.circle = findViewById(R.id.dgp_header_circle);
        this.imageView = findViewById(R.id.dgp_header_image);
        // Aligns the inflated children to the bottom edge of this header.
        this.setGravity(Gravity.BOTTOM);

        // The cast requires this resource to be an animation-list; any other drawable throws
        // ClassCastException at construction.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.dgb_loading_set_drawable);
    }


    public void startLoading() {
        circle.setVisibility(View.GONE);
        imageView.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    /**
     * Stops the animation before its drawable is replaced. Sets progress to 0 first, so the ring
     * is empty when it is shown again.
     */
    public void reset() {
        loadingAnimation.stop();
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dgp_transfer_list_icon_refresh));
        imageView.setVisibility(View.VISIBLE);
        updateProgress(0.0f);
        circle.setVisibility(View.VISIBLE);
    }

    private void log(String message) {
        Log.d(TAG, message);
    }

    public void updateProgress(float value) {
        log("update indicator " + value);
        circle.setProgress(value);
    }

    /**
     * When the content view has reached top and refresh has been completed, view will be reset.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        log("0. onUIReset...");
        this.reset();
        tipText.setText(R.string.dgp_refresh_tip);
    }

    /**
     * prepare for loading
     */
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        log("1. onUIRefreshPrepare...");
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dgp_transfer_list_icon_refresh));
        imageView.setVisibility(View.VISIBLE);
        circle.setVisibility(View.VISIBLE);
        tipText.setText(R.string.dgp_refresh_tip);
    }

    /**
     * perform refreshing UI
     */
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        log("2. onUIRefreshBegin...");
        startLoading();
        tipText.setText(R.string.dgp_refreshing);
    }

    /**
     * perform UI after refresh
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        log("3. onUIRefreshComplete...");
        //complete
        circle.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        tipText.setText(R.string.dgp_refresh_success);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // For example, currentPos 60 with an offset of 120 gives 0.5, half a ring. Beyond the
        // offset the ratio exceeds 1 and setProgress clamps it to a full ring.
        updateProgress((float) currentPos / (float) mOffsetToRefresh);

        // Moving back below the threshold, e.g. lastPos 130 to currentPos 110 with offset 120.
        // This reacts only while the finger is down and the frame is still preparing, not during
        // an auto-scroll.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                showRefreshTip(frame);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                    // AnimationDrawable.start has no effect while the animation is running, so it
                    // is stopped first to restart it from frame one.
                    loadingAnimation.start();
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                showReleaseTip(frame);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                    loadingAnimation.start();
                }
            }
        }
    }

    private void showReleaseTip(PtrFrameLayout frame){
        // Runs only in release-to-refresh mode; in pull-to-refresh mode refreshing begins on
        // crossing, so there is no release hint.
        if (!frame.isPullToRefresh()) {
            tipText.setText(R.string.dgp_release_to_refresh);
        }
    }

    private void showRefreshTip(PtrFrameLayout frame){
        if (!frame.isPullToRefresh()) {
            tipText.setText(R.string.dgp_refresh_tip);
        }
    }
}
