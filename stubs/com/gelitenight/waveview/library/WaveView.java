/*
 * Rebuilds its paths on every draw, where the real library shifts a prebuilt wave bitmap through a
 * shader; setWaveColor and setWaveLengthRatio are absent here.
 */
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveView library: a gauge with a border, water filled to a level with a
 * scrolling sine wave on top, and an outer ring whose dash turns with the outer rotation.
 */
public class WaveView extends View {
    public enum ShapeType { CIRCLE, SQUARE }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private final RectF oval = new RectF();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private int borderWidth = 1;
    private int circleMargin;
    private boolean showWave = true;
    private boolean backWave = true;
    private float amplitudeRatio = 0.05f;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    private float outerRotate;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        waterPaint.setColor(0x6680D0FF);
        backWavePaint.setColor(0x3380D0FF);
        if (Build.VERSION.SDK_INT < 18) {
            // clipPath needs a software layer before API 18.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setBorder(int width, int color) {
        borderWidth = Math.max(1, width);
        borderPaint.setColor(color);
        invalidate();
    }

    /** Whether a second, fainter wave is drawn behind the first. */
    public void a(boolean show) {
        backWave = show;
        invalidate();
    }

    /**
     * The real library has no such setter.
     */
    public void setCircleMargin(int px) {
        circleMargin = px;
        invalidate();
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
        invalidate();
    }

    public void setShowWave(boolean show) {
        showWave = show;
        invalidate();
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    /**
     * The turning outer dash has no counterpart in the real library.
     */
    public void setOuterRotate(float degrees) {
        outerRotate = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - borderWidth * 1.5f;
        float ir = r - borderWidth - circleMargin;
        if (ir <= 0) {
            return;
        }
        boolean circle = shapeType == ShapeType.CIRCLE;

        clip.reset();
        if (circle) {
            clip.addCircle(cx, cy, ir, Path.Direction.CW);
        } else {
            clip.addRect(cx - ir, cy - ir, cx + ir, cy + ir, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        float level = cy + ir - 2 * ir * waterLevelRatio;
        // Here a flat fill is drawn up to the level; the real view draws no water when the wave is
        // hidden.
        if (!showWave) {
            canvas.drawRect(cx - ir, level, cx + ir, cy + ir, waterPaint);
        } else {
            if (backWave) {
                drawWave(canvas, cx, cy, ir, level, waveShiftRatio + 0.25f, backWavePaint);
            }
            drawWave(canvas, cx, cy, ir, level, waveShiftRatio, waterPaint);
        }
        canvas.restore();

        // Thin border, plus a thicker dash on it that turns with outerRotate.
        borderPaint.setStrokeWidth(borderWidth);
        if (circle) {
            canvas.drawCircle(cx, cy, r, borderPaint);
        } else {
            canvas.drawRect(cx - r, cy - r, cx + r, cy + r, borderPaint);
        }
        borderPaint.setStrokeWidth(borderWidth * 3);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, outerRotate - 90, 40, false, borderPaint);
    }

    /** One wave period spans the water's width; shift moves it by that fraction of a period. */
    private void drawWave(Canvas canvas, float cx, float cy, float ir, float level, float shift,
            Paint paint) {
        float amplitude = amplitudeRatio * 2 * ir;
        float left = cx - ir;
        wave.reset();
        wave.moveTo(left, cy + ir);
        for (float x = 0; x <= 2 * ir; x += 2) {
            double angle = 2 * Math.PI * (x / (2 * ir) - shift);
            wave.lineTo(left + x, level + amplitude * (float) Math.sin(angle));
        }
        wave.lineTo(cx + ir, cy + ir);
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
