/*
 * Drives a pull-to-refresh ListView with a paged load-more footer. Subclasses build the root
 * through initView, run setup in afterView(view), and there must call initListView, which stores
 * the list and adapter, attaches the footer and installs the custom header and this refresh
 * handler. onScroll records whether the list end is near; when scrolling then stops, checkIsEnd
 * compares the adapter count with the page size to choose between onLoadMore and the end-of-list
 * footer. mSize is reset to PAGE_SIZE just before afterView(view), so setPageSize only sticks when
 * called from that method or later.
 */
package com.fenremex.master.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.ui.widget.CustomPtrHeader;
import com.fenremex.master.support.utils.Log;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class ABasePtrListFragment<T> extends ABaseFragment implements PtrHandler, AbsListView.OnScrollListener {

    private static final String TAG = ABasePtrListFragment.class.getSimpleName();

    public static final int PAGE_SIZE = 20;

    protected ListView mListView;
    /**
     * When true the footer is detached once the data ends instead of showing the end text.
     */
    protected boolean isRemoveFooterWhenEnd;
    protected CommonAdapter<T> mAdapter;
    private View footerView;
    private TextView footerText;
    private View progressWheel;
    private boolean mFirstItemVisible;
    private boolean mLastItemVisible;
    private int mSize = 0;
    private boolean isEnd;

    /**
     * Minimum adapter count for the end text to appear; shorter lists just keep the footer hidden.
     */
    private int mMinSizeWhenShowText = 5;

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        mSize = PAGE_SIZE;
        afterView(view);
    }

    public void setPageSize(int size) {
        mSize = size;
    }

    public int getPageSize() {
        return mSize;
    }

    public void setMinSizeWhenShowText(int size) {
        this.mMinSizeWhenShowText = size;
    }

    @Override
    protected View initRootView(final LayoutInflater inflater) {
        return initView(inflater);
    }

    /**
     * The footer starts hidden and is attached only if the list is already set, which initListView
     * ensures by assigning mListView first.
     */
    public void initFooterView() {
        footerView = (FrameLayout) View.inflate(getActivity(), R.layout.footer_loading_view, null);
        footerView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        progressWheel = footerView.findViewById(R.id.pull_to_refresh_progress);
        if (mListView != null) {
            mListView.addFooterView(footerView);
        }
    }

    public void initListView(PtrClassicFrameLayout mPtrFrameLayout, ListView lv, CommonAdapter<T> adapter) {
        this.mListView = lv;
        mAdapter = adapter;
        mListView.setOnScrollListener(this);
        // The footer is added before setAdapter, an order older ListView versions require for
        // footers to show.
        initFooterView();
        mListView.setAdapter(adapter);
        if (mPtrFrameLayout != null) {
            CustomPtrHeader header = new CustomPtrHeader(getActivity());
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            mPtrFrameLayout.setHeaderView(header);
            mPtrFrameLayout.addPtrUIHandler(header);
            mPtrFrameLayout.setPtrHandler(this);
        }
    }

    public boolean isHasFooterView() {
        return (mListView != null && mListView.getFooterViewsCount() > 0);
    }

    /**
     * Needs initListView to have run, since footerView is dereferenced. The progress indicator's
     * visibility is left as it is.
     */
    public void updateFooterTipText(String text) {
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (footerText != null && text != null) {
            footerText.setText(text);
        }
    }

    public void updateFooterTextAndhideLoad(String text) {
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (footerText != null && text != null) {
            footerText.setText(text);
            // The progress indicator is hidden only when a non-null text was applied.
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * A full last page means more may follow; anything else ends. With mSize 20: count 40 is not
     * the end, 45 and 15 are, and 0 is too since it is below 20. Counts come from the adapter, so
     * the footer is not included.
     */
    public boolean checkIsEnd() {
        boolean result = false;
        int count = mAdapter.getCount();
        Log.d(TAG, "checkIsEnd mSize=" + mSize + " count=" + count);
        if (count < mSize || count % mSize != 0) {
            result = true;
        }
        return result;
    }

    public void removeFooterViewWhenEnd() {
        if (isRemoveFooterWhenEnd && isHasFooterView()) {
            mListView.removeFooterView(footerView);
        } else if (mAdapter.getCount() >= mMinSizeWhenShowText) {
            footerView.setVisibility(View.VISIBLE);
            updateFooterTextAndhideLoad("没有更多了");
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return getIsRefresh(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        onRefresh(ptrFrameLayout);
    }

    /**
     * Overridable test for starting a pull; the default allows it only when the content cannot
     * scroll further up.
     */
    public boolean getIsRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            // Hidden first; each branch below shows it again when it has a text to display.
            footerView.setVisibility(View.GONE);
            if (!checkIsEnd()) {
                updateFooterTipText(getString(R.string.view_loading));
                onLoadMore();
            } else {
                removeFooterViewWhenEnd();
            }
        } else if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFirstItemVisible) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer too, so near the end means within two rows of the
        // total; e.g. total 22, first 12 and 8 visible gives 20 >= 20.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 2);
        mFirstItemVisible = (totalItemCount > 0) && (firstVisibleItem <= 1);
    }

    public abstract void afterView(View view);

    public abstract View initView(LayoutInflater inflater);

    public abstract void onLoadMore();

    public abstract void onRefresh(PtrFrameLayout frame);
}
