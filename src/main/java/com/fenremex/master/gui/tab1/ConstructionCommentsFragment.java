/*
 * Shows one master's comments of request type "1" in a pull-down list that pages in groups of
 * PAGE_SIZE. A first-page load runs when the page first becomes visible and on refresh, reload and
 * onLoadMore. A scroll to the end or a try-again tap requests the next page, starting from the
 * current item count. Each request runs on a background thread, and its handler runs on the UI
 * thread to update the shared mInfos list, the adapter, the footer and the content layer. The
 * loadingData and loadEnd flags decide whether a request is sent at all.
 */
package com.fenremex.master.gui.tab1;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenremex.base.util.DLog;
import com.fenremex.base.view.ContentLayout;
import com.fenremex.base.view.LlistView;
import com.fenremex.base.view.LoadMoreScrollListener;
import com.fenremex.base.view.LoadMoreView;
import com.fenremex.base.view.PullDownListViewLayout;
import com.fenremex.master.R;
import com.fenremex.master.gui.main.BaseViewPagerFragment;
import com.fenremex.master.model.AmountCommens;
import com.fenremex.master.net.GetAmountCommentsNet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/*
 * 工长点评Fragment
 * */
@EFragment(R.layout.fragment_amount_comment)
public class ConstructionCommentsFragment extends BaseViewPagerFragment
        implements PullDownListViewLayout.OnRefreshListioner, ContentLayout.OnReloadCallback {
    private AmountCommentsAdapter mAdapter;
    private final String TYPE = "1";
    /**
     * The same list object is given to mAdapter; a first page replaces its contents and later
     * pages append, so its size is the start value of the next request.
     */
    private List<AmountCommens> mInfos;
    @ViewById(R.id.mListView)
    public LlistView mLlistView;
    @ViewById
    public PullDownListViewLayout mPullDownListViewLayout;
    @ViewById
    public ContentLayout mContentLayout;

    /**
     * When left null before onCreate, it is read from the hosting MasterDetailActivity's
     * masterInfo.
     */
    public String userId;

    private final int PAGE_SIZE = 10;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The base class's hadLoadData flag limits this automatic first load to the first time the
        // page is shown.
        if (isVisibleToUser && !hadLoadData) {
            doAmountCommentFirst(0);
            hadLoadData = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfos = new ArrayList<AmountCommens>();
        // The cast assumes the host is a MasterDetailActivity whenever no userId was supplied.
        if (userId == null) {
            MasterDetailActivity activity = (MasterDetailActivity) getActivity();
            userId = activity.masterInfo.getUid();
        }
        mAdapter = new AmountCommentsAdapter();
        mAdapter.setAmountCommensList(mInfos);
        loadMoreView = new LoadMoreView(getActivity()) {
            @Override
            public void tryAgain() {
                doAmountCommentMore(mInfos.size());
            }
        };
    }


    @AfterViews
    void init() {
        mPullDownListViewLayout.setMore(false);// NEVER show the moreView
        mPullDownListViewLayout.setAutoLoadMore(false); // No auto Load More
        mLlistView = mPullDownListViewLayout.mListView;
        mPullDownListViewLayout.setRefreshListioner(this);
        // The footer must exist before this runs, which is why onCreate builds loadMoreView; it is
        // added as a non-selectable footer before the adapter is set.
        mLlistView.addFooterView(loadMoreView, null, false);
        mLlistView.setAdapter(mAdapter);
        mLlistView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {
            @Override
            public void loadMoreWhenScrollToEnd() {
                // With 20 items loaded, this asks for the next page starting at 20.
                doAmountCommentMore(mInfos.size());
            }
        }));
    }


    private LoadMoreView loadMoreView = null;
    /**
     * True from request start until a result handler runs; while it is true, new requests are
     * dropped with a log message.
     */
    private boolean loadingData = false;
    /**
     * Once set, later scroll-to-end and try-again calls only log, until a full first page clears it.
     */
    private boolean loadEnd = false;

    @Background
    public void doAmountCommentMore(int startIndex) {
        if (!loadingData) {
            if (!loadEnd) {
                loadingData = true;
                // Blocks this background thread on the network call, then hands the result to the
                // UI-thread handler.
                getAmountCommentResultMore(GetAmountCommentsNet.getAmountCommentsList(userId, TYPE, startIndex, PAGE_SIZE));
            } else {
                DLog.v("AmountCommentFragment", "已经加载完数据");
            }
        } else {
            DLog.v("AmountCommentFragment", "已经在加载数据中。。。");
        }
    }

    @Background
    void doAmountCommentFirst(int pageIndex) {
        if (!loadingData) {
            loadingData = true;
            // Unlike the paging request, this one does not check loadEnd, so a refresh can restart
            // paging.
            getAmountCommentResult(GetAmountCommentsNet.getAmountCommentsList(userId, TYPE, pageIndex, PAGE_SIZE));
        } else {
            DLog.v("AmountCommentFragment", "已经在加载数据中。。。");
        }
    }

    /**
     * A null result or an empty list shows the message on LAYER_LOAD_EMPTY. A code other than
     * SUCCESS shows LAYER_LOAD_FAILD. Data shows the list on LAYER_CONTENT.
     */
    @UiThread
    public void getAmountCommentResult(GetAmountCommentsNet.AmountCommentsList baseResultList) {
        loadingData = false;
        // The refresh indicator stops for every outcome, failures included.
        mPullDownListViewLayout.onRefreshComplete();
        final View v;
        v = View.inflate(getActivity(), R.layout.load_empty, null);
        if (baseResultList == null) {
            ((TextView) v.findViewById(R.id.titleTextView))
                    .setText("亲，不好意思，该队长还没有用户施工点评哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
        } else if (!baseResultList.getCode().equals("SUCCESS")) {
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
        } else if (baseResultList.getData() == null || baseResultList.getData().size() == 0) {
            ((TextView) v.findViewById(R.id.titleTextView))
                    .setText(" 亲，不好意思，该队长还没有用户施工点评哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
        } else {
            // For example, a first page of 4 items hides the footer and sets loadEnd, so
            // scroll-to-end stops sending requests.
            if (baseResultList.getData().size() < PAGE_SIZE) {
                loadMoreView.setVisibility(View.GONE);
                loadEnd = true;
            } else {
                // A full first page (a refresh) pages again.
                loadMoreView.setVisibility(View.VISIBLE);
                loadEnd = false;
            }
            mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
            // first page replaces the list so a refresh does not duplicate items
            mInfos.clear();
            mInfos.addAll(baseResultList.getData());
            mAdapter.notifyDataSetChanged();
            mLlistView.setSelection(0);
        }

    }

    @UiThread
    void getAmountCommentResultMore(GetAmountCommentsNet.AmountCommentsList baseResultList) {
        loadingData = false;
        // A failed page leaves loadEnd and the existing rows as they are and shows the try-again
        // button instead.
        if (baseResultList == null) {//数据异常类型
            loadMoreView.showTryAgainButton(true);
        } else if (baseResultList.getData() == null) {// 网络访问异常
            loadMoreView.showTryAgainButton(true);
        } else {

            // Only a short page ends paging; after a full page of 10, a following empty page sets
            // loadEnd and adds nothing.
            if (baseResultList.getData().size() < PAGE_SIZE) {
                loadMoreView.setVisibility(View.GONE);
                loadEnd = true;
            }
            mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
            mInfos.addAll(baseResultList.getData());
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh() {
        doAmountCommentFirst(0);
    }
    @Override
    public void onReload() {
        doAmountCommentFirst(0);
    }

    @Override
    public void onLoadMore() {
        // The layout's load-more reloads the first page instead of appending; init disables the
        // layout's own more view.
        doAmountCommentFirst(0);
    }


}
