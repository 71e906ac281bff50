/*
 * Reports the list's vertical scroll offset in pixels, which ListView does not provide. On each
 * scroll event the internal listener records the height of every visible row by adapter position.
 * It then rebuilds the offset from the heights of the rows above the first visible one plus how
 * far that row has scrolled off. Touch handling sets the first-scroll and dragging flags sent with
 * each offset, and reports the last direction when the finger lifts. scrollVerticallyTo uses the
 * same heights the other way round.
 */
package com.fenremex.master.ui.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its vertical scroll offset in pixels to ObservableScrollViewCallbacks.
 * It keeps its own OnScrollListener; a second one is set with setIOnScrollListener.
 */
public class ObservableListView extends ListView implements Scrollable {

    private ObservableScrollViewCallbacks mCallbacks;
    private ViewGroup mTouchInterceptionViewGroup;
    private OnScrollListener mIOnScrollListener;

    // Heights of the rows seen so far, by position
    private final SparseIntArray mChildrenHeights = new SparseIntArray();
    private int mScrollY;
    private int mPrevScrollY;
    private ScrollState mScrollState = ScrollState.STOP;
    private boolean mFirstScroll;
    private boolean mDragging;
    private float mLastMotionY;

    /**
     * Every constructor installs this as the list's scroll listener. It hands each event to the
     * setIOnScrollListener listener first, and onScroll then recomputes the offset.
     */
    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mIOnScrollListener != null) {
                mIOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mIOnScrollListener != null) {
                mIOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            onScrollChanged();
        }
    };

    public ObservableListView(Context context) {
        super(context);
        super.setOnScrollListener(mScrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mScrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mScrollListener);
    }

    public void setIOnScrollListener(OnScrollListener listener) {
        mIOnScrollListener = listener;
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }

    /**
     * Counts rows from position 0, using recorded heights or the first child's height for rows not
     * yet seen, until the next row would end past scrollY. It then places that row so the offset
     * lands at the top. Example: 100 px rows, no divider, scrollY 250 gives tops 0, 100 and 200;
     * the third row ends at 300, so the call is setSelectionFromTop(2, -50). It stops at the last
     * row and does nothing while no row is laid out.
     */
    @Override
    public void scrollVerticallyTo(int scrollY) {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = 0;
        int top = 0;
        while (position < getCount() - 1) {
            int h = rowHeight(position, first.getHeight());
            if (top + h > scrollY) {
                break;
            }
            top += h;
            position++;
        }
        setSelectionFromTop(position, top - scrollY);
    }

    private int rowHeight(int position, int fallback) {
        return mChildrenHeights.get(position, fallback) + getDividerHeight();
    }

    /**
     * Example: first visible position 2, recorded heights 120 and 80 above it, divider 2, first
     * child top -30 and no padding give above = 122 + 82 = 204 and an offset of 234.
     */
    private void onScrollChanged() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            mChildrenHeights.put(firstPosition + i, getChildAt(i).getHeight());
        }
        // Rows above the first visible one that were never laid out count with its height
        int above = 0;
        for (int p = 0; p < firstPosition; p++) {
            above += rowHeight(p, first.getHeight());
        }
        // Adding the top padding makes an unscrolled list, whose first row starts at that padding,
        // report 0.
        mScrollY = above - first.getTop() + getPaddingTop();
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        // Only the first report after a touch down carries true.
        mFirstScroll = false;
        // UP means the offset grew; an unchanged offset keeps the previous state.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Done in the intercept step so the flags reset at every gesture start, even when a child
        // row takes the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = true;
            mDragging = true;
            mScrollState = ScrollState.STOP;
            mLastMotionY = ev.getY();
            if (mCallbacks != null) {
                mCallbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean handled = super.onTouchEvent(ev);
                // Pulled down while already at the top: let the interception group (an ancestor)
                // intercept the rest of the gesture again
                if (mTouchInterceptionViewGroup != null && ev.getY() > mLastMotionY && !canScrollVertically(-1)) {
                    mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                mLastMotionY = ev.getY();
                // Returning here passes the move to super only once.
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mCallbacks != null) {
                    // STOP when the offset has not changed since the down event.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
