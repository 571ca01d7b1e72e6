/*
 * An ImageView whose frame animation starts and stops together with its visibility. The
 * AnimationDrawable is captured once by each constructor. showAndPlay and hideAndStop switch
 * visibility and playback together, and detaching from the window stops playback.
 */
package com.didi.bus.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 一个扩展的ImageView组件，主要在显示的过程中控制帧动画的播放状态
 */
public class DGPAnimationImageView extends ImageView {

    private AnimationDrawable animation;

    public DGPAnimationImageView(Context context) {
        super(context);
        loadAnimation(context);
    }

    public DGPAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAnimation(context);
    }

    public DGPAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAnimation(context);
    }

    /**
     * Only the drawable present at construction, such as an XML src, is captured; later
     * setImageDrawable calls are not picked up. A drawable that is not an AnimationDrawable leaves
     * the field null, so the methods only change visibility.
     */
    private void loadAnimation(Context context) {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            animation = (AnimationDrawable)drawable;
        }
    }

    public void showAndPlay() {
        setVisibility(VISIBLE);
        if (animation != null) {
            animation.start();
        }
    }

    public void hideAndStop() {
        if (animation != null) {
            animation.stop();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback once the view leaves the window; reattaching does not restart it, which
        // needs showAndPlay.
        super.onDetachedFromWindow();
        if (animation != null) {
            animation.stop();
        }
    }
}
