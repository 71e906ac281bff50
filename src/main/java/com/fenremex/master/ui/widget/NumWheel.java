/*
 * Draws a circular progress ring behind the TextView's own content, with a percentage label
 * centred inside it. A gray full circle is drawn first, then a main-colour arc clockwise from the
 * 3 o'clock position whose sweep grows with process. The ring width is set in sp and converted to
 * pixels. setProcess stores the value and usually requests a redraw.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenremex.master.R;

public class NumWheel extends TextView {
    private TextPaint mTextPaint;
    private int wheelWidth;
    /**
     * Percentage shown by the ring and the label. It is not clamped, so a value above 100 sweeps
     * past a full circle.
     */
    private int process = 90;


    public NumWheel(Context context) {
        super(context);
        init();
    }

    public NumWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Default ring thickness is 3 sp, converted to pixels.
        wheelWidth = sp2px(getContext(),3);
        Resources res = getResources();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = res.getDisplayMetrics().density;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(wheelWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.grayLineColor));
        // The oval is inset by the stroke width on each side, which keeps the stroke inside the
        // view bounds.
        canvas.drawArc(new RectF(wheelWidth, wheelWidth, getMeasuredWidth()-wheelWidth, getMeasuredHeight()-wheelWidth), 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.main_color));
        // Sweep angle in degrees; for example, the default 90 gives 324.
        canvas.drawArc(new RectF(wheelWidth, wheelWidth, getMeasuredWidth()-wheelWidth, getMeasuredHeight()-wheelWidth), 0, getArcProcess(process), false, paint);
        String percentText = process+"%";
        Rect targetRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mTextPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(targetRect,mTextPaint);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(getResources().getColor(R.color.main_color));

        // 使文字在区域内垂直居中
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Baseline that centres the text box vertically. For example, with height 200, top -40 and
        // bottom 10: (200 - 10 - 40) / 2 + 40 = 115, so the glyphs span 75 to 125 around the
        // centre at 100.
        int baseY = targetRect.top + (targetRect.bottom - targetRect.top
                - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(percentText, targetRect.centerX(), baseY, mTextPaint);
    }

    public void setProcess(int process) {
        this.process = process;
        postInvalidate();
    }

    /**
     * With animate true, only the value is stored and no redraw is requested, so the change
     * appears on the next draw.
     */
    public void setProcess(int process, boolean animate) {
        this.process = process;
        if (!animate) {
            postInvalidate();
        }
    }

    private int getArcProcess(int mProcess) {
        // Uses integer division, so 33 gives 11880 / 100 = 118 degrees.
        return (mProcess * 360) / 100;
    }

    public void setWheelWidth(int width) {
        // Requests no redraw, so the new thickness is used on the next draw.
        wheelWidth = sp2px(getContext(), width);
    }

    public int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 3 sp at a scaled
        // density of 2.75 gives 8.75, so 8.
        return (int) (spValue * fontScale + 0.5f);
    }
}
