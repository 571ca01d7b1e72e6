/*
 * Image view that plays its drawable as a frame animation while attached to a window and stops it
 * on detach. Only a drawable that is an AnimationDrawable is animated.
 */
package com.didi.bus.page.realtime.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DGPAutoAnimationImageView extends AppCompatImageView {
	public DGPAutoAnimationImageView(Context context) {
		this(context, null);
	}

	public DGPAutoAnimationImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DGPAutoAnimationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		findAnimationDrawable();
	}
	
	/**
	 * Runs once from the constructor, so only the drawable present at construction, such as one
	 * from layout attributes, is captured. A later setImage call does not update the field.
	 */
	private void findAnimationDrawable() {
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			animationDrawable = (AnimationDrawable) drawable;
		}
	}
	
	private void startAnimation() {
		// Posting moves the start onto the view's message queue, so it runs after the current
		// attach call returns rather than inside it.
		post(new Runnable() {
			@Override
			public void run() {
				if (animationDrawable != null) {
					animationDrawable.start();
				}
			}
		});
	}
	
	private void stopAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	/**
	 * Stays null when the drawable is not an AnimationDrawable; both start and stop check for that
	 * case.
	 */
	AnimationDrawable animationDrawable;
}
