/*
 * Registers itself as a page listener on the ViewPager and draws a bar one page wide, whose left
 * edge is the padding plus (page + offset) × page width, so the bar slides with a swipe. Each
 * callback is forwarded to the listener set by setOnPageChangeListener. While the pager moves, the
 * paint is fully opaque. Once it rests at offset zero outside a drag, fader starts after
 * FADE_DELAY and lowers the alpha each frame until zero. setViewPager must be called before
 * setCurrentItem.
 */
package com.fenremex.base.view.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar under the tabs of a ViewPager that follows the current page. With fades on, the bar fades
 * out when the pager comes to rest.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Milliseconds the bar waits at rest before fading starts.
     */
    private static final int FADE_DELAY = 300;
    /**
     * Milliseconds between fade frames.
     */
    private static final int FADE_FRAME = 30;
    /**
     * Integer math: 400 / 30 is 13 frames and 255 / 13 is 19 per frame. After 13 frames 8 is left,
     * so full alpha reaches zero on the 14th frame, about 420 ms.
     */
    private static final int FADE_STEP = 0xFF / (400 / FADE_FRAME);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int scrollState;
    private int currentPage;
    private float positionOffset;

    /**
     * Reposts itself every FADE_FRAME ms until alpha reaches zero. A new scroll or setFades
     * removes it.
     */
    private final Runnable fader = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            int alpha = Math.max(paint.getAlpha() - FADE_STEP, 0);
            paint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        // Any pending fade is cancelled first, so repeated calls leave at most this one posted.
        removeCallbacks(fader);
        if (fades) {
            postDelayed(fader, FADE_DELAY);
        } else {
            // Turning fades off brings the bar back to full opacity.
            paint.setAlpha(0xFF);
            invalidate();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Unregisters from the old pager so its scrolling no longer moves this bar.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Throws NullPointerException if no pager is set. currentPage is also set directly, so the
        // bar jumps to the page without waiting for scroll callbacks.
        viewPager.setCurrentItem(item);
        currentPage = item;
        positionOffset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // Nothing is drawn without an adapter or pages, which also keeps count from being zero in
        // the width division below.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        // Example: width 300, no padding, 3 pages gives 100 per page. Page 1 at offset 0.5 puts
        // the left edge at 150.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // Math.min keeps the bar inside the view if currentPage is past the last page after the
        // adapter shrank.
        float left = getPaddingLeft() + pageWidth * (Math.min(currentPage, count - 1) + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            // Any pixel offset means the pager is moving, so the fade stops and the bar is shown
            // fully.
            if (positionOffsetPixels > 0) {
                removeCallbacks(fader);
                paint.setAlpha(0xFF);
            } else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(fader, FADE_DELAY);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While scrolling, onPageScrolled already tracks page and offset. Only a selection that
        // arrives while the pager is idle moves the bar here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept so onPageScrolled and onPageSelected can tell a drag or a settle from rest.
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
