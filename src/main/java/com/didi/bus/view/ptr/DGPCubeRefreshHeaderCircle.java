/*
 * Draws a stroked ring whose arc grows clockwise from twelve o'clock in proportion to a 0-to-1
 * progress value. Its geometry is built lazily on the first draw from the view's measured size.
 */
package com.didi.bus.view.ptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.didi.bus.R;

/**
 * 综合交通- 下拉刷新的圆
 */
public class DGPCubeRefreshHeaderCircle extends View {

    private float diameter = 0;
    private float ringInset = 0;
    private float strokeWidth;
    private boolean initialized = false;
    private CircleDrawer drawer;
    /**
     * Starts at 1, so a full ring is drawn until setProgress is called.
     */
    private float progress = 1;


    public DGPCubeRefreshHeaderCircle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DGPCubeRefreshHeaderCircle(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initDrawer();
        drawer.draw(canvas, progress);
        super.onDraw(canvas);
    }

    /**
     * 画的范围
     *
     * @param ringProgress [0,1]
     */
    public void setProgress(float ringProgress) {
        // Only the upper bound is clamped; negative values are stored unchanged.
        if (ringProgress > 1) {
            this.progress = 1;
        } else {
            this.progress = ringProgress;
        }
        invalidate();
    }

    private void initDrawer() {
        // Runs only once, so geometry comes from the first measured size and later resizes do not
        // change it.
        if (initialized) {
            return;
        }

        initialized = true;

        diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
        ringInset = diameter * 1f / 5;

        strokeWidth = getResources().getDimension(R.dimen.dgp_pull_to_refresh_header_circle_width);
        drawer = new CircleDrawer(ringInset, diameter, strokeWidth, getResources().getColor(R.color.dgc_gray_d9));
    }

    private class CircleDrawer {
        RectF bounds;
        Paint paint = new Paint();

        public CircleDrawer(float ringInset, float diameter, float strokeWidth, int color) {
            paint.reset();

            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
            //设置颜色
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);

            // With diameter 100, inset 20 and stroke 4: left = 50 - 20 - 4 = 26 and right = 74, a
            // centred 48-pixel square.
            float left = diameter / 2 - ringInset - strokeWidth;
            float right = diameter - left;
            bounds = new RectF(left, left, right, right);
        }

        public void draw(Canvas canvas, float progress) {
            // -90 degrees is the top of the circle; progress 0.5 sweeps 180 degrees clockwise, to
            // the bottom.
            canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        }
    }
}
