/*
 * Header strip that expands or collapses a single tip telling the user to pull down to refresh at
 * any time. show and hide run the same animation in opposite directions, scaling the tip's height
 * and alpha together against the tip height dimension. The whole view is made visible when either
 * direction starts, and a collapse leaves the tip gone.
 */
package com.didi.bus.page.realtime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.didi.bus.R;

public class GuideView extends FrameLayout {

    private TextView tipView;

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout directly, so the tip text can be
        // found right away.
        LayoutInflater.from(context).inflate(R.layout.dgp_view_transfer_search_list_header, this);
        tipView = findViewById(R.id.dgp_transfer_list_header_text);
        tipView.setText("下拉可随时刷新");
    }

    public void show() {
        showGuide();
    }

    private void showGuide() {
        runAnimation(true);
    }

    public void hide() {
        runAnimation(false);
    }

    private void runAnimation(final boolean expand) {
        final int tipHeight = getResources().getDimensionPixelSize(R.dimen.dgp_transfer_list_tip_height);
        // One animator drives both directions: expand plays 0 to 1 with deceleration, and collapse
        // reverses from 1 to 0 with acceleration, lasting 600 ms after a 200 ms delay.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(600);
        animator.setStartDelay(200);
        if (expand) {
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Example: with a tip height of 60 px, fraction 0.5 gives height 30 and alpha 0.5.
                // The cast truncates, so the full height is reached only at fraction 1.
                tipView.setHeight((int) (tipHeight * fraction));
                tipView.setAlpha(fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The whole view and its tip are made visible at start in both directions, so a
                // collapse also shows them first and an expand after a collapse shows the tip again.
                setVisibility(VISIBLE);
                tipView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a collapse hides the tip at the end, so the zero-height tip takes no layout
                // space; an expand leaves it at full height.
                if (!expand) {
                    tipView.setVisibility(GONE);
                }
            }
        });
        if (expand) {
            animator.start();
        } else {
            animator.reverse();
        }
    }
}
