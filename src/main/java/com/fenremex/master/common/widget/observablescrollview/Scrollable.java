package com.fenremex.master.common.widget.observablescrollview;

import android.view.ViewGroup;

/**
 * Interface to be implemented in a View if you want to make it observable for its scroll state.
 */
public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
