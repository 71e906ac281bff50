/*
 * Listener contract for reporting scroll offset changes, touch-down, and touch-up or cancel with a
 * ScrollState.
 */
package com.fenremex.master.ui.widget.observablescrollview;

public interface ObservableScrollViewCallbacks {
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    public void onDownMotionEvent();
    public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
