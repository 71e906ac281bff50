/*
 * Base activity for a paged RecyclerView with pull-to-refresh and load-at-bottom, fetching each
 * page through a CacheAsyncTask keyed by getCacheKey. onCreate takes the adapter from
 * initRecyclerView and wires the pull handler and bottom listener. A pull leads to doRefressh and
 * reaching the bottom leads to doLoadMore, and both end in requestData, which runs loadData off
 * the main thread and passes the result to proccessData. proccessData clears the busy flags,
 * replaces or appends rows, advances the offset and picks the ContentLayout layer through
 * checkData. isLoading and isRefreshing keep a pull and a load-more from overlapping, and
 * isRefresh tells proccessData whether to replace rows or append them.
 */
package com.fenremex.master.ui.activitys.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.listener.OnRcvScrollListener;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.ui.widget.ContentLayout;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.utils.inject.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 下拉刷新、滑到底部加载更多的 RecyclerView 列表基类
 *
 * @param <T> 是最外层的data
 * @param <S> 是内部list
 */
public abstract class BaseRecyclerViewPtrActivity<T extends BaseResuInfo, S> extends BaseActivity implements ContentLayout.OnReloadCallback {

    @ViewInject(id = R.id.activity_title_bar)
    protected TitleBarLayout titleBarLayout;
    @ViewInject(id = R.id.activity_recycler_ptr)
    protected PtrClassicFrameLayout mPtr;
    @ViewInject(id = R.id.activity_recycler_view)
    protected RecyclerView mRecyclerView;
    @ViewInject(id = R.id.activity_content_layout)
    protected ContentLayout mContentLayout;
    protected CommonRecyclerAdapter<S> adapter;
    protected boolean isLoading;
    protected AsyncTask task;
    protected boolean isRefreshing;
    protected boolean isRefresh;
    protected boolean hasMore = true;
    /**
     * Row offset passed to loadData, not a page number: it goes 0, 20, 40 as full pages arrive.
     */
    protected int pageIndex;
    protected int defaultPageSize = 20;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_recycler_ptr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = initRecyclerView(mRecyclerView);
        // A subclass must return an adapter; a null one stops creation here.
        if (adapter == null) {
            throw new RuntimeException("the adapter is can not be null");
        }
        mRecyclerView.setAdapter(adapter);
        configPtr(mPtr);
        mContentLayout.setOnReloadCallback(this);
        mPtr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                doRefressh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Load-more starts only when paging is not exhausted and no other request is
                // running.
                if (hasMore && ! isLoading && ! isRefreshing) {
                    doLoadMore();
                }
            }
        });
    }

    /**
     * 配置自己的ptr  监听什么之类
     *
     * @param mPtr
     */
    protected void configPtr(PtrClassicFrameLayout mPtr) {

    }


    /**
     * A pull during a load-more only ends the pull animation. Otherwise paging restarts at offset
     * 0 with hasMore restored, so a list that had ended can page again.
     */
    protected void doRefressh() {
        if (isLoading) {
            mPtr.refreshComplete();
        } else {
            pageIndex = 0;
            isRefreshing = true;
            isRefresh = true;
            hasMore = true;
            requestData();
        }
    }

    /**
     * The offset is not touched here; it already holds the value proccessData advanced to after
     * the last page.
     */
    protected void doLoadMore() {
        isLoading = true;
        isRefresh = false;
        requestData();
    }

    /**
     * The previous task goes to cancelTask before a new one starts, so pull and load-more requests
     * do not both run.
     */
    protected void requestData() {
        cancelTask(task);

        task = new CacheAsyncTask<Void, Void, T>(this, getCacheKey(), getCacheTime()) {
            @Override
            protected T doConnectNetwork(Void... params) throws Exception {
                return loadData(defaultPageSize, pageIndex);
            }


            @Override
            protected void onPostExecuteSafely(T baseResuInfo, Exception e) throws Exception {
                proccessData(baseResuInfo);
            }
        }.execute();
    }

    /**
     * Cache time handed to CacheAsyncTask along with getCacheKey; subclasses override it to change
     * how long a cached page is used.
     */
    protected int getCacheTime() {

        return 300;
    }

    protected abstract String getCacheKey();

    /**
     * 加载数据
     */
    protected abstract T loadData(int pageSize, int pageIndex);

    protected abstract CommonRecyclerAdapter initRecyclerView(RecyclerView mRecyclerView);

    /**
     * 数据加载完成之后 处理数据
     */
    @SuppressWarnings("unchecked")
    protected void proccessData(T baseResuInfo) {
        // The flags are cleared and the pull ended before the result is examined, so every
        // outcome, failures included, re-enables pull and load-more.
        isRefreshing = false;
        isLoading = false;
        mPtr.refreshComplete();
        if (baseResuInfo != null) {
            // A non-SUCCESS code or missing data keeps the current rows and only updates the
            // layer.
            if (!"SUCCESS".equals(baseResuInfo.code) || baseResuInfo.getData() == null) {
                checkData(false);
                return;
            }
            onSuccess();
            if (baseResuInfo.getData() instanceof List) {
                try {
                    List<S> datas = (List<S>) baseResuInfo.getData();
                    // An empty page ends paging. On a refresh it also clears the old rows.
                    if (datas.isEmpty()) {
                        hasMore = false;
                        if (isRefresh) {
                            adapter.clear();
                        }
                        checkData(false);
                        return;
                    }
                    if (isRefresh) {
                        adapter.setDatas(datas);
                    } else {
                        adapter.addData(datas);
                    }
                    // The offset grows by the page size whatever the page length: rows 0-19 move
                    // it to 20, and a following page of 7 rows moves it to 40 while setting
                    // hasMore to false.
                    pageIndex += defaultPageSize;
                    if (datas.size() < defaultPageSize) {
                        hasMore = false;
                    }

                    checkData(false);
                } catch (ClassCastException e) {
                    new RuntimeException("定义的泛型出错了");
                }
            } else {
                // getData must be a List; anything else ends in a RuntimeException.
                throw new RuntimeException("需要list集合");
            }
        } else {
            // A null result shows the failed layer only when the adapter holds no rows; with rows
            // present the content stays.
            checkData(true);
        }

    }

    /**
     * 成功请求数据的回调
     */

    protected void onSuccess() {

    }


    protected void checkData(boolean isDataNull) {
        // A layer other than the content is chosen only when the adapter has no rows: failed after a
        // null result, empty otherwise, unless needShowOther hands over to onEnpty.
        if (adapter.isEmpty()) {
            if (isDataNull) {
                mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
                return;
            }
            if (!needShowOther()) {
                mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
                return;
            } else {
                onEnpty();
            }
        } else {
            mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
        }
    }


    /**
     * 列表为空时是否交给 onEnpty 处理，而不显示空布局
     */

    private boolean needShowOther() {
        return false;
    }

    /**
     * listadapter 没有数据的时候
     */
    protected void onEnpty() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the pending request and drops queued messages and child views of the pull layout;
        // any exception in that cleanup is ignored.
        cancelTask(task);
        try {
            mPtr.getHandler().removeCallbacksAndMessages(null);
            mPtr.removeAllViews();
            mPtr = null;
        } catch (Exception e) {

        }

    }

    /**
     * Called by ContentLayout through OnReloadCallback, registered in onCreate.
     */
    @Override
    public abstract void onReload();
}
