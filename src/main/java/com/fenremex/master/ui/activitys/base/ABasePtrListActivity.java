/*
 * Base screen for a ListView with pull-to-refresh and paged "load more" through a footer row.
 * onCreate hands control to the subclass's afterView, and initListView wires the list, adapter,
 * footer and pull header to this class. Pull gestures reach onRefresh through the PtrHandler
 * callbacks. Scroll callbacks record whether the last rows are on screen. When scrolling stops
 * there, checkIsEnd uses the adapter count to decide between showing the loading footer and
 * calling onLoadMore, or ending the list.
 */
package com.fenremex.master.ui.activitys.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.ui.widget.CustomPtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class ABasePtrListActivity<T> extends BaseActivity implements PtrHandler, AbsListView.OnScrollListener {

    /**
     * Page size used only to infer from the adapter count whether another page may follow.
     */
    public static final int PAGE_SIZE = 20;
    protected ListView mListView;
    protected CommonAdapter<T> mAdapter;
    protected FrameLayout footerView;
    /**
     * When true, removeFooterViewWhenEnd detaches the footer instead of showing the "no more" text
     * in it.
     */
    protected boolean isRemoveFooterWhenEnd;
    /**
     * 是否当前显示最后一条
     */
    private boolean mLastItemVisible;

    /**
     * 是否当前显示第一条
     */
    private boolean mFirstItemVisible;
    private TextView footerText;
    private boolean isEnd;

    /**
     * 进度
     */
    private View progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so BaseActivity has already set the layout and injected views
        // when getLayoutResID is positive.
        afterView();
    }

    /**
     * The footer starts hidden and is attached only if mListView is already set, which is why
     * initListView assigns the list before calling this.
     */
    public void initFooterView() {
        footerView = (FrameLayout) View.inflate(this, R.layout.footer_loading_view, null);
        footerView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        progressWheel = footerView.findViewById(R.id.pull_to_refresh_progress);
        if (mListView != null) {
            mListView.addFooterView(footerView);
        }
    }

    public abstract void afterView();

    /**
     * The footer is added before setAdapter, because ListView on older platform versions rejects
     * addFooterView after an adapter is set.
     */
    public void initListView(PtrClassicFrameLayout mPtrFrameLayout, ListView lv, CommonAdapter<T> adapter) {
        this.mListView = lv;
        this.mAdapter = adapter;
        mListView.setOnScrollListener(this);
        //初始化底部footerview
        initFooterView();
        //配置listview适配器
        mListView.setAdapter(adapter);
        // Without a pull layout the list has no pull-to-refresh. The header is both the header
        // view and a UI handler, so it gets the pull-state callbacks.
        if (null != mPtrFrameLayout) {
            CustomPtrHeader header = new CustomPtrHeader(this);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            mPtrFrameLayout.setHeaderView(header);
            mPtrFrameLayout.addPtrUIHandler(header);
            mPtrFrameLayout.setPtrHandler(this);
        }
    }

    /**
     * 判断是否刷新
     *
     * @param frame
     * @param content
     * @param header
     * @return
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return getIsRefresh(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        onRefresh(ptrFrameLayout);
    }

    /**
     * Subclasses can override this to narrow when a pull may start. By default a pull starts only
     * when the content is scrolled to the top.
     */
    public boolean getIsRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }


    public boolean isHasFooterView() {
        return (null != mListView && mListView.getFooterViewsCount() > 0);
    }

    /**
     * Requires initFooterView to have run, since footerView is used without a null check.
     */
    public void updateFooterTipText(String text) {
        if ((footerView.getVisibility() != View.VISIBLE)) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (null != footerText && null != text) {
            footerText.setText(text);
        }
    }

    /**
     * Unlike updateFooterTipText, this also hides the spinner, but only when text is non-null.
     */
    public void updateFooterTextAndhideLoad(String text) {
        if ((footerView.getVisibility() != View.VISIBLE)) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (null != footerText && null != text) {
            footerText.setText(text);
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Not ended only for a positive multiple of PAGE_SIZE: 40 items gives 40 >= 20 and 40 % 20 ==
     * 0, so more may follow; 45 or 0 items count as ended. A last page of exactly 20 still reads
     * as not ended, so one more load is tried.
     */
    public boolean checkIsEnd() {
        int count = mAdapter.getCount();
        return !(count >= PAGE_SIZE && count % PAGE_SIZE == 0);
    }

    /**
     * 当加载完毕时，移除底部footer
     */
    public void removeFooterViewWhenEnd() {
        if (isRemoveFooterWhenEnd && isHasFooterView()) {
            mListView.removeFooterView(footerView);
        } else {
            // With the footer kept, the "no more" text appears only once a full page exists;
            // shorter lists leave the footer as it was, hidden if never shown.
            if (mAdapter.getCount() >= PAGE_SIZE) {
                footerView.setVisibility(View.VISIBLE);
                updateFooterTextAndhideLoad("没有更多了");
            }
        }
    }

    public abstract void onRefresh(PtrFrameLayout frame);

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loading is triggered only when scrolling settles with the bottom rows visible, so each
        // idle stop near the end runs this check again.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
            if (!checkIsEnd()) {
                updateFooterTipText(getString(R.string.view_loading));
                onLoadMore();
            } else {
                removeFooterViewWhenEnd();
            }
        } else if (scrollState == SCROLL_STATE_IDLE && mFirstItemVisible) {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //判断是否显示最后一条
        mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 2);
        //判断是否显示第一条
        mFirstItemVisible = totalItemCount > 0 && firstVisibleItem <= 1;
    }

}
