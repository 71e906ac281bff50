/*
 * On each downward scroll, reads the last visible position from a LinearLayoutManager
 * (GridLayoutManager is a subclass) or a StaggeredGridLayoutManager, and calls onBottom once that
 * position is the last item. It runs again on each further downward scroll event while the last
 * item is visible.
 */
package com.fenremex.master.business.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onBottom when a scroll down shows the last item.
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and scrolls with no vertical movement are ignored.
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisible = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the array, with one entry per span. The
            // maximum is taken because spans end at different positions: spans ending at 18 and 19
            // give 19.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        int count = layoutManager == null ? 0 : layoutManager.getItemCount();
        // With another layout manager lastVisible stays -1, so onBottom never fires. With 20 items
        // it fires once position 19 is visible.
        if (count > 0 && lastVisible >= count - 1) {
            onBottom();
        }
    }

    public abstract void onBottom();
}
