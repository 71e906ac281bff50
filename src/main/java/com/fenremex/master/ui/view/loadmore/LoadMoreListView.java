/*
 * Adds paged "load more" behaviour to a ListView, with a footer row as the default status display.
 * Once the list is inflated from a layout, it adds the footer, makes the footer the UI handler,
 * and takes over the scroll listener. Scrolling to the bottom and then stopping either starts a
 * load or asks the handler to show a waiting state. The caller's onLoadMore starts the work and
 * must end it with onLoadFinish or onLoadError. The loading and hasMore flags keep requests from
 * overlapping.
 */
package com.fenremex.master.ui.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    /**
     * When true, reaching the bottom loads at once and the footer starts hidden (GONE). When
     * false, reaching the bottom only calls onWaitToLoadMore, and a click on the visible footer
     * starts the load.
     */
    private boolean aotuLoadMore = true;
    /**
     * The class installs its own scroll listener after inflation, so outside code registers here
     * to keep getting scroll callbacks; they are forwarded before the class's own checks.
     */
    private AbsListView.OnScrollListener mScrollListener;
    /**
     * Set on every onScroll call and read only when scrolling stops, so a load fires only if the
     * list comes to rest at the end.
     */
    private boolean mIsEnd; // 用于记录滚动之前是否列表读到底了，意味着是否要触发加载

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFooterView = initFooterView();
    }

    public interface LoadMoreUIHandler {
        void onLoading();

        void onLoadFinish(boolean hasMore);

        void onWaitToLoadMore();

        void onLoadError(String content);
    }

    public interface IOnLoadMoreListener {
        void onLoadMore();
    }

    // 底部视图对象
    private LoadMoreFooterView mFooterView;
    // 监听器完成的接口对象
    private IOnLoadMoreListener loadMoreListener;
    // 设置底部试图的接口对象
    private LoadMoreUIHandler loadMoreUIHandler;

    /**
     * hasMore starts false, so nothing loads until setHashMore(true) or onLoadFinish(true).
     * loading blocks a second request until onLoadFinish or onLoadError clears it.
     */
    private boolean hasMore;
    private boolean loading;

    private LoadMoreFooterView initFooterView() {
        AbsListView.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LoadMoreFooterView view = new LoadMoreFooterView(getContext());
        view.setLayoutParams(lp);
        return view;
    }

    public void setIOnLoadMoreListener(IOnLoadMoreListener l) {
        loadMoreListener = l;
    }

    /**
     * A handler set before inflation finishes is replaced by the footer in
     * initDefaultLoadMoreView.
     */
    public void setLoadMoreUIHandler(LoadMoreUIHandler l) {
        loadMoreUIHandler = l;
    }

    public void setAotuLoadMore(boolean aotuLoadMore) {
        this.aotuLoadMore = aotuLoadMore;
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Runs from onFinishInflate. It wires the footer as both the status display and a manual
     * trigger, then replaces any scroll listener already set directly on the list.
     */
    private void initDefaultLoadMoreView() {
        if (mFooterView != null) {
            if (aotuLoadMore) {
                mFooterView.setVisibility(View.GONE);
            }
            addFooterView(mFooterView);
            setLoadMoreUIHandler(mFooterView);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToPerformLoadMore();
                }
            });
        }
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 继续调用滚动监听器的滚动状态改变方法
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
                // 判断List是否是可以真正加载了
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    // 如果是滚动到底部触发加载
                    onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Counts the list as ended one row before the last item. For example, with
                // totalItemCount 20, firstVisibleItem 10 and visibleItemCount 9, 19 >= 19 gives
                // true.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // 说明数据已到底
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }
            }
        });
    }

    /**
     * Shows the loading state before calling the listener, so a listener that finishes at once
     * still leaves the footer in its final state. A repeat call while loading, or once hasMore is
     * false, does nothing.
     */
    private void tryToPerformLoadMore() {
        if (!loading && hasMore) {
            loading = true;
            if (loadMoreUIHandler != null) {
                loadMoreUIHandler.onLoading();
            }
            // 判断监听器是否为空，如果不为空，则调用监听器的加载更多的方法
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void onReachBottom() {
        if (aotuLoadMore) {
            tryToPerformLoadMore();
        } else {
            if (loadMoreUIHandler != null) {
                loadMoreUIHandler.onWaitToLoadMore();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initDefaultLoadMoreView();
    }

    /**
     * Set whether there is more data to load.
     */
    public void setHashMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Ends the current load and sets whether more data can be loaded.
     *
     * @param hasMore a flag indicate if there should be a loadmore task
     */
    public void onLoadFinish(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(hasMore);
        }
    }

    /**
     * Clears only the loading flag and leaves hasMore unchanged, so a later stop at the bottom or
     * a footer click tries again.
     */
    public void onLoadError(int errorCode, String errorMessage) {
        loading = false;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadError(errorMessage);
        }
    }
}
