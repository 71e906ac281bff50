package com.fenremex.master.ui.widget.observablescrollview;

import android.view.ViewGroup;

/**
 * Common contract for views that report vertical scrolling to ObservableScrollViewCallbacks. Only
 * vertical scrolling is addressed.
 */
public interface Scrollable {

    /**
     * Getter for scrollY of Scrollable view
     * @see android.view.View getScrollY()
     */
    public int getCurrentScrollY();

    /**
     * Scroll to some element at vertical position
     * Doesn't scroll horizontally
     * @param scrollY Vertical position to scroll to
     */
    public void scrollVerticallyTo(int scrollY);

    /**
     * Interface usage for scroll events
     * @see ObservableScrollViewCallbacks#onScrollChanged(int, boolean, boolean)
     */
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
