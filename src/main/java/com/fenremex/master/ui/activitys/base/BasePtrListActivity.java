/*
 * Base activity for a ListView that refreshes on pull-down and loads further pages when scrolling
 * stops near the bottom. afterView runs right after super.onCreate so subclasses can find views
 * and then call initListView, which wires the list, adapter, loading footer and pull header. A
 * pull goes through checkCanDoRefresh and onRefreshBegin to onRefresh. Each idle scroll near the
 * end either shows the loading text and calls onLoadMore or, when the adapter count shows the last
 * page was short, ends paging through removeFooterViewWhenEnd. mListView must be set before
 * initFooterView runs, or the footer is created but never attached.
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

public abstract class BasePtrListActivity<T> extends BaseActivity implements PtrHandler, AbsListView.OnScrollListener {
    protected CommonAdapter<T> mAdapter;
    protected FrameLayout footerView;
    private TextView footerText;
    private View progressWheel;
    protected ListView mListView;

    protected boolean isRemoveFooterWhenEnd;
    private boolean mFirstItemVisible;
    private boolean mLastItemVisible;

    public final static int PAGE_SIZE = 20;

    private boolean isEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        afterView();
    }
    public abstract void onLoadMore();

    public abstract void onRefresh(PtrFrameLayout ptrFrameLayout);

    public abstract void afterView();


    /**
     * The footer starts hidden and is shown only by the update methods, which read footerView and
     * so need this to have run first; it is added to the list only when mListView is already set.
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

    /**
     * Stores the list and adapter before initFooterView so the footer can attach to this list. A
     * null PtrFrameLayout is allowed and leaves the list without a pull header or refresh handler.
     */
    public void initListView(PtrClassicFrameLayout mPtrFrameLayout, ListView lv, CommonAdapter<T> adapter) {
        mListView = lv;
        mAdapter = adapter;
        mListView.setOnScrollListener(this);
        initFooterView();
        mListView.setAdapter(adapter);
        if (mPtrFrameLayout != null) {
            CustomPtrHeader header = new CustomPtrHeader(this);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            mPtrFrameLayout.setHeaderView(header);
            mPtrFrameLayout.addPtrUIHandler(header);
            mPtrFrameLayout.setPtrHandler(this);
        }
    }

    public boolean isHasFooterView() {
        if (mListView != null && mListView.getFooterViewsCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新底部提示文字
     *
     * @param text 提示文字
     */
    public void updateFooterTipText(String text) {
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (footerText != null && text != null) {
            footerText.setText(text);

        }
    }

    /**
     * The progress wheel is hidden only when text is non-null, and nothing in this class shows it
     * again.
     */
    public void updateFooterTextAndhideLoad(String text) {
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (footerText != null && text != null) {
            footerText.setText(text);
            progressWheel.setVisibility(View.GONE);
        }
    }


    /**
     * Treats the data as ended unless the count is a non-zero multiple of PAGE_SIZE: 40 rows means
     * more may follow, while 0, 15 or 45 rows means the last page came back short.
     */
    public boolean checkIsEnd() {
        int count = mAdapter.getCount();
        if (count < PAGE_SIZE || count % PAGE_SIZE != 0) {
            return true;
        }
        return false;
    }


    /**
     * With isRemoveFooterWhenEnd the footer is taken off the list; otherwise the end text is shown
     * only once at least PAGE_SIZE rows exist, so a single short first page gets no footer.
     */
    public void removeFooterViewWhenEnd() {
        if (isRemoveFooterWhenEnd && isHasFooterView()) {
            mListView.removeFooterView(footerView);
        } else if (mAdapter.getCount() >= PAGE_SIZE) {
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
     * Overridable gate for the pull gesture; by default a pull starts only when the content is
     * already scrolled to its top.
     */
    public boolean getIsRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is decided only when the fling has settled, using the flag onScroll left for the
        // final position.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            if (! checkIsEnd()) {
                updateFooterTipText(getString(R.string.view_loading));
                onLoadMore();
            }else{
                removeFooterViewWhenEnd();
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFirstItemVisible) {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the visible range reaches the last three positions: with 30 items, first 20
        // and 8 visible, 28 >= 28 holds.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 2);
        // True while one of the first two positions is at the top.
        mFirstItemVisible = (totalItemCount > 0) && (firstVisibleItem <= 1);


    }


}
