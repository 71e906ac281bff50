package com.fenremex.master.ui.widget.observablescrollview;

/**
 * Enum that defines the scroll state stop/up/down
 * @see ObservableScrollViewCallbacks#onUpOrCancelMotionEvent(ScrollState)
 */
public enum ScrollState {
    /** Scrolling does not occur */
    STOP,

    /** Scrolling to an upper position */
    UP,

    /** Scrolling to a downwards position */
    DOWN;

}
