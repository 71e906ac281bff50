/*
 * Lets an inner pager be pulled past its first or last page. The intercept step takes a drag over
 * only once it passes the touch slop, is more horizontal than vertical and points past an edge.
 * From then on onTouchEvent shifts the pager by part of the drag, and on release animates it back.
 * Other gestures go to the pager.
 */
package com.fenremex.master.ui.widget.overviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame around an inner ViewPager. Dragging past the first or the last page pulls the pager a
 * little way with the finger, and it springs back on release.
 */
public class OverscrollViewPager extends FrameLayout {

    /**
     * Example: a 300 px drag past the edge moves the pager 105 px, and never more than a third of
     * the frame's width.
     */
    private static final float DRAG_RATIO = 0.35f;
    private static final int SPRING_BACK_MS = 250;

    private final EventSafeViewPager mViewPager;
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mOverscrolling;

    public OverscrollViewPager(Context context) {
        this(context, null);
    }

    public OverscrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mViewPager = new EventSafeViewPager(context);
        // Fragment-based pager adapters place their pages in the container by its id, so the
        // created pager gets a unique one.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getOverscrollView() {
        return mViewPager;
    }

    /**
     * True when a horizontal drag by dx would go past the first or the last page.
     */
    private boolean pullsPastEdge(float dx) {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int current = mViewPager.getCurrentItem();
        // A positive dx is a drag to the right, towards a page before the first.
        return (dx > 0 && current == 0) || (dx < 0 && current == adapter.getCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mOverscrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mStartX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mStartY) && pullsPastEdge(dx)) {
                    mOverscrolling = true;
                    // Restarting the drag here makes the pager move from 0 instead of jumping by
                    // the slop.
                    mStartX = ev.getX();
                }
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent until up or cancel clears the
        // flag.
        return mOverscrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mOverscrolling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mStartX;
                // Only the part of the drag that goes past the edge moves the pager
                float offset = pullsPastEdge(dx) ? dx * DRAG_RATIO : 0;
                float max = getWidth() / 3f;
                mViewPager.setTranslationX(Math.max(-max, Math.min(max, offset)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOverscrolling = false;
                mViewPager.animate().translationX(0).setDuration(SPRING_BACK_MS).start();
                break;
        }
        return true;
    }
}
