/*
 * Keeps the image loader's pause-on-scroll behaviour and, when a list stops scrolling with its
 * last item on screen, asks the listener to load more data.
 */
package com.fenremex.base.view;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 滑动监听，实现滚动到最底端请求网络加载数据
 */

public class LoadMoreScrollListener extends PauseOnScrollListener {

    private setOnScrollToEndListener listener;

    public LoadMoreScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                  setOnScrollToEndListener setOnScrollToEndListener) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.listener = setOnScrollToEndListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            // Positions are zero-based: with 20 items and last visible position 19 the gap is 1
            // and loading starts; at 18 the gap is 2 and nothing happens. The listener is called
            // without a null check, so it must be supplied.
            if (absListView.getCount() - absListView.getLastVisiblePosition() < 2) {
                listener.loadMoreWhenScrollToEnd();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public interface setOnScrollToEndListener {
        void loadMoreWhenScrollToEnd();
    }
}
