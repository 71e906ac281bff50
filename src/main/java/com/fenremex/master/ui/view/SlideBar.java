/*
 * Draws the 26 letters evenly down the padded height of the view, highlights the letter under the
 * finger, and reports each change of letter to a listener. onTouchEvent turns the touch Y into a
 * cell index and stores it in touchedIndex. onDraw reads that index to pick each letter's colour.
 * Up and cancel clear the index.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z strip. Touching or sliding over it reports each letter reached.
 */
public class SlideBar extends View {

    /**
     * The array index is the cell index in both onDraw and onTouchEvent; each letter gets an equal
     * slice of the height.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TOUCHED_TEXT_COLOR = 0xFFFF5A3C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12sp in pixels. onDraw uses it as an upper bound and drops to 80% of the cell height when
     * cells are shorter: a 200px inner height gives 200/26 ≈ 7.7px cells and text of about 6.2px.
     */
    private final float maxTextSize;
    /**
     * -1 means no letter is touched and none is highlighted. It also makes the first ACTION_DOWN
     * always differ from the current index, so that down reports its letter.
     */
    private int touchedIndex = -1;
    private OnTouchLetterChangeListenner listenner;

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String letter);
    }

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner l) {
        listenner = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        paint.setTextSize(Math.min(maxTextSize, cellHeight * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? TOUCHED_TEXT_COLOR : TEXT_COLOR);
            // Centres the text of each letter in its cell.
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
                // With a 520px inner height each cell is 20px, so a Y of 45 gives 2, which is "C".
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                // Clamps to 0..25, so a finger above or below the letters reports "A" or "Z".
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Keeps a scrolling parent from taking over the gesture while the finger
                    // slides along the strip.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The listener fires only when the finger enters a new cell, not on every move
                // inside the same cell.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listenner != null) {
                        listenner.onTouchLetterChange(event, LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight, so the next touch reports its letter even if it is the
                // same one.
                touchedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
