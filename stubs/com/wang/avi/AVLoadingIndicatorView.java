/*
 * Draws a gray arc, or a square for names starting with "Square", turning once per second and
 * redrawing every 16 ms while visible; unlike the library, it ignores layout attributes and has no
 * other indicator shapes.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AVLoadingIndicatorView library: a spinning arc, or a spinning square for
 * names starting with "Square".
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean square;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIndicator(String name) {
        square = name != null && name.startsWith("Square");
        invalidate();
    }

    /** Hides the indicator, which stops the redraw loop. */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = size / 4f;
        canvas.save();
        // One turn per second.
        canvas.rotate(SystemClock.uptimeMillis() % 1000 * 0.36f, cx, cy);
        if (square) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        } else {
            float stroke = size / 10f;
            float r = size / 2f - stroke;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, 0, 270, false, paint);
        }
        canvas.restore();
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
