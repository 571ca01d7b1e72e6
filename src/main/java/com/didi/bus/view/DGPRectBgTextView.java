/*
 * A TextView that paints a filled rounded rectangle behind its text whenever the text is
 * non-empty. The paint starts as #52A7FF and setColor changes it; onDraw paints the background
 * first, then lets TextView draw the text on top.
 */
package com.didi.bus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带圆角背景的 TextView
 */
public class DGPRectBgTextView extends TextView {
    private Paint paint;
    private Path path;
    private RectF rect;

    public DGPRectBgTextView(Context context) {
        super(context);
        initPaint();
    }

    public DGPRectBgTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DGPRectBgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#52A7FF"));
        path = new Path();
        rect = new RectF();
    }

    /**
     * Accepts any string Color.parseColor understands, such as "#FF0000"; an unparsable string
     * throws, and the catch restores the default. The view is not invalidated, so the colour shows
     * on the next redraw.
     */
    public void setColor(String color) {
        try {
            if (paint != null) {
                paint.setColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            paint.setColor(Color.parseColor("#52A7FF"));
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Empty text draws no background at all.
        if (!TextUtils.isEmpty(getText().toString())) {
            // The rectangle spans the full view bounds with a corner radius of 5 px on both axes;
            // resetting the path stops shapes from piling up across draws.
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, 5f, 5f, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
        // Called after the background so that the text is drawn over it.
        super.onDraw(canvas);
    }
}
