/*
 * Draws a faint full ring with a 90° round-capped arc on top of it. The arc's start angle comes
 * from the uptime clock, so the arc turns at 270° per second. The view asks for another frame
 * after every draw while it is shown, which keeps the arc moving. The only state is the two paints
 * and a RectF reused on each draw.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc that spins round it for as long as the view is shown.
 */
public class ProgressWheel extends View {

    private static final int RIM_COLOR = 0x33FFFFFF;
    private static final int BAR_COLOR = 0xFFFFFFFF;
    private static final float BAR_SWEEP = 90f;
    private static final float DEGREES_PER_SECOND = 270f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp stroke shared by the ring and the arc.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(BAR_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is a square of the smaller padded side, centred, and inset by half the stroke
        // so the stroke stays inside the view. Example: a 100×60 view with no padding and a 6px
        // stroke gives size 60, left 20, top 0, and bounds (23, 3, 77, 57).
        float half = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        // The angle follows the clock, so the speed does not depend on the frame rate.
        float start = (SystemClock.uptimeMillis() * DEGREES_PER_SECOND / 1000f) % 360f;
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // At an uptime of 2000ms the start is 540 % 360 = 180, so the arc covers 180° to 270°.
        canvas.drawArc(bounds, start, BAR_SWEEP, false, barPaint);
        // Redrawing stops once the view is no longer shown and starts again on its next draw.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
