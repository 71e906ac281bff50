/*
 * The pull gesture of PtrClassicFrameLayout calls OnRefreshListioner.onRefresh, and the footer
 * calls onLoadMore. loadingMore guards load-more: loadMore calls onLoadMore only while it is clear
 * and then sets it, and only onRefreshComplete clears it. The listener therefore calls
 * onRefreshComplete after both a refresh and a page load. mListView is set only in
 * onFinishInflate, so the layout must be inflated with a child of that id before setMore is used.
 */
package com.fenremex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenremex.base.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh around its one child, the LlistView with id mListView. It can also show a
 * "more" footer at the end of the list that asks for more when tapped, or by itself when
 * auto load more is on.
 */
public class PullDownListViewLayout extends PtrClassicFrameLayout {

    /**
     * Null until onFinishInflate.
     */
    public LlistView mListView;

    private OnRefreshListioner mRefreshListioner;
    private View moreView;
    private boolean autoLoadMore;
    /**
     * True from loadMore until onRefreshComplete; while true, footer taps and auto loads do
     * nothing.
     */
    private boolean loadingMore;

    public PullDownListViewLayout(Context context) {
        super(context);
    }

    public PullDownListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (LlistView) findViewById(R.id.mListView);
        setLastUpdateTimeRelateObject(this);
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mRefreshListioner != null) {
                    mRefreshListioner.onRefresh();
                } else {
                    // Without a listener the header closes at once instead of spinning with nobody
                    // to end it.
                    refreshComplete();
                }
            }
        });
    }

    public void setRefreshListioner(OnRefreshListioner listener) {
        mRefreshListioner = listener;
    }

    /** Ends the refresh animation and lets the "more" footer ask again. */
    public void onRefreshComplete() {
        // Clearing the flag here lets the footer ask again, so a finished refresh and a finished
        // page load end the same way.
        loadingMore = false;
        refreshComplete();
    }

    public void setMore(boolean more) {
        // The footer is built only once. setMore(true) while one exists does nothing.
        if (more && moreView == null) {
            TextView textView = new TextView(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    // Auto loading works through drawing: each draw of the footer, which happens
                    // while it is on screen, posts a load. post moves the call out of the draw
                    // pass, and loadingMore stops repeat requests while one runs.
                    if (autoLoadMore) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        });
                    }
                }
            };
            textView.setText("点击加载更多");
            textView.setGravity(Gravity.CENTER);
            // 12dp in pixels, truncated by the cast: 36 at density 3.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            moreView = textView;
            mListView.addFooterView(moreView);
        } else if (!more && moreView != null) {
            // Nulling the reference lets a later setMore(true) build a new footer.
            mListView.removeFooterView(moreView);
            moreView = null;
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    private void loadMore() {
        // With no listener nothing happens and loadingMore stays false.
        if (!loadingMore && mRefreshListioner != null) {
            loadingMore = true;
            mRefreshListioner.onLoadMore();
        }
    }

    public interface OnRefreshListioner {
        void onRefresh();

        void onLoadMore();
    }
}
