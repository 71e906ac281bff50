/*
 * Scrolls a zoom container and a content view together, and turns a pull down at the top into a
 * taller zoom area. The container is as tall as the header view, or the zoom view when there is no
 * header, plus extraHeight, and the zoom view fills it. The intercept step claims downward pulls
 * at the top. onTouchEvent then adds half of each downward move to extraHeight while scrolled to
 * 0, and holds the scroll at 0 while zoomed. On release it animates the extra height back to 0 and
 * ends the drag without a fling.
 */
package com.fenremex.master.ui.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView holding, from top to bottom, a zoom view with the header view over its bottom, then
 * the content view. The zoom view is as tall as the header view. Pulling down at the top makes it
 * taller (by half the pull), and it shrinks back when released.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final LinearLayout rootLayout;
    private final ZoomContainer zoomContainer;
    private View zoomView;
    private View headerView;
    private View contentView;
    private final int touchSlop;
    private float downY;
    /**
     * -1 means no position is known, so the next move only records where it is and does not zoom.
     */
    private float lastY = -1;
    private ValueAnimator restoreAnimator;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // No over-scroll glow: at the top a pull zooms instead.
        setOverScrollMode(OVER_SCROLL_NEVER);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        zoomContainer = new ZoomContainer(context);
        rootLayout.addView(zoomContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // ScrollView takes one direct child, so the zoom container and the content share this
        // vertical layout.
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            // Replaces an earlier zoom view rather than stacking a second one.
            zoomContainer.removeView(zoomView);
        }
        zoomView = view;
        // Below the header view.
        zoomContainer.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            zoomContainer.removeView(headerView);
        }
        headerView = view;
        zoomContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setScrollContentView(View view) {
        if (contentView != null) {
            rootLayout.removeView(contentView);
        }
        contentView = view;
        rootLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs on every event so ScrollView keeps tracking a gesture it may take later.
        boolean intercept = super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull down at the top is taken even when the content is too short to scroll.
                if (getScrollY() == 0 && ev.getY() - downY > touchSlop) {
                    intercept = true;
                }
                // Keeps lastY current, so the first move seen by onTouchEvent measures from here
                // and not from the down point.
                lastY = ev.getY();
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                boolean zooming = false;
                if (lastY >= 0 && getScrollY() == 0) {
                    float dy = y - lastY;
                    // An upward move only shrinks an existing zoom; with no zoom it is left to
                    // normal scrolling. Example: extra 0 and a 40 px pull down give 20. A
                    // following 60 px move up gives max(0, 20 - 30) = 0, which ends the zoom, so
                    // the view may scroll.
                    if (dy > 0 || zoomContainer.extraHeight > 0) {
                        setExtraHeight((int) Math.max(0, zoomContainer.extraHeight + dy / 2));
                        zooming = zoomContainer.extraHeight > 0;
                    }
                }
                lastY = y;
                // super still gets the move so its drag state stays current, and the scrollTo
                // below undoes what it scrolled.
                boolean handled = super.onTouchEvent(ev);
                // While zoomed, the pull changes the zoom only, not the scroll position.
                if (zooming) {
                    scrollTo(0, 0);
                }
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zoomContainer.extraHeight > 0) {
                    restore();
                    // No fling after a zoom.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // The real up never reaches super.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setExtraHeight(int extra) {
        // Cancels a running spring-back so the finger takes the height over at once. The animator
        // calls the container directly, so it never cancels itself.
        if (restoreAnimator != null) {
            restoreAnimator.cancel();
        }
        zoomContainer.setExtraHeight(extra);
    }

    private void restore() {
        // Animates from the current extra height to 0, and each step lays the container out again.
        restoreAnimator = ValueAnimator.ofInt(zoomContainer.extraHeight, 0);
        restoreAnimator.setDuration(200);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomContainer.setExtraHeight((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }

    /**
     * Takes the header view's height (or the zoom view's, without a header) plus the pulled
     * height, and gives it to its children.
     */
    private class ZoomContainer extends FrameLayout {

        /**
         * Extra pixels of height from the pull; 0 when not zoomed.
         */
        int extraHeight;

        ZoomContainer(Context context) {
            super(context);
        }

        void setExtraHeight(int extra) {
            extraHeight = extra;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The base view is measured with an unspecified height to get its natural height.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            View base = headerView != null ? headerView : zoomView;
            int baseHeight = 0;
            if (base != null) {
                measureChild(base, widthMeasureSpec, unspecified);
                baseHeight = base.getMeasuredHeight();
            }
            int height = baseHeight + extraHeight;
            // EXACTLY gives the frame this height, so a MATCH_PARENT zoom view fills it and a
            // bottom-gravity header stays at the bottom. With neither view set, the height is
            // extraHeight alone.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
