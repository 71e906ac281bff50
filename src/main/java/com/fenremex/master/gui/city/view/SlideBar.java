/*
 * Draws the 26 letters A to Z evenly spaced down the padded height of the view and maps each touch
 * to the letter under the finger. Every touch event is consumed. The touched letter stays
 * highlighted until UP or CANCEL clears it, and each event is passed on with its letter. onDraw
 * and onTouchEvent use the same itemHeight formula, so the drawn letters and the touched letters
 * line up.
 */
package com.fenremex.master.gui.city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z bar; reports the letter under the finger on every touch event, including UP and
 * CANCEL.
 */
public class SlideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner listenner;
    private int touchedIndex = -1;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 is multiplied by scaledDensity, so the text size follows the screen density and the
        // user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 520 px with no padding gives 20 px per letter.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // This centres the text in its slot, since ascent is negative. With itemHeight 20,
            // ascent -11 and descent 3, (20 + 11 - 3) / 2 = 14, so the baseline sits 14 px below
            // the top of the slot.
            float y = getPaddingTop() + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // With itemHeight 20 and y = 65, 65 / 20 truncates to 3, which is "D". A value above the
        // bar or below it is clamped on the next line to 0 or 25, so a drag outside the bar
        // reports A or Z.
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        int action = event.getAction();
        // UP and CANCEL clear the highlight, but the listener still receives the letter under the
        // finger. A listener can use the event's action to tell these apart.
        touchedIndex = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : index;
        invalidate();
        if (listenner != null) {
            listenner.onTouchLetterChange(event, LETTERS[index]);
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow also arrive
        // here.
        return true;
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String letter);
    }
}
