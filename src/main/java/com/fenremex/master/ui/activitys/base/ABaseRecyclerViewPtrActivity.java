/*
 * Base screen for a paged RecyclerView with pull-to-refresh, background loading and content-state
 * layers. onCreate gets the adapter from the subclass and installs the pull handler and the
 * bottom-scroll listener. A pull goes to doRefressh and reaching the bottom goes to doLoadMore;
 * both go through requestData, which cancels the previous task and runs a CacheAsyncTask that
 * calls loadData off the UI thread. proccessData then clears the in-flight flags, replaces or
 * appends adapter items, advances the offset, and picks the ContentLayout layer through checkData.
 * The isLoading and isRefreshing flags keep a refresh and a load-more from overlapping.
 */
package com.fenremex.master.ui.activitys.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.listener.OnRcvScrollListener;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.widget.ContentLayout;
import com.fenremex.master.ui.widget.TitleBarLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public abstract class ABaseRecyclerViewPtrActivity<T extends BaseResuInfo, S> extends BaseActivity implements ContentLayout.OnReloadCallback {
    /**
     * Cleared when a page comes back empty or short, and set again by every refresh.
     */
    protected boolean hasMore = true;
    /**
     * Item offset rather than a page number: it grows by defaultPageSize after each non-empty
     * page, so 0, 20, 40.
     */
    protected int pageIndex;
    protected int defaultPageSize = 20;
    @ViewInject(id = R.id.activity_title_bar) protected TitleBarLayout titleBarLayout;
    @ViewInject(id = R.id.activity_recycler_ptr) protected PtrClassicFrameLayout mPtr;
    @ViewInject(id = R.id.activity_recycler_view) protected RecyclerView mRecyclerView;
    protected CommonRecyclerAdapter<S> adapter;
    /**
     * Chooses between replacing and appending in proccessData. isLoading and isRefreshing mark a
     * request in flight.
     */
    protected boolean isRefresh;
    protected boolean isLoading;
    protected boolean isRefreshing;
    protected AsyncTask task;
    @ViewInject(id = R.id.activity_content_layout) protected ContentLayout mContentLayout;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_recycler_ptr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the layout and filled the @ViewInject fields, so
        // mRecyclerView is available here. A null adapter stops creation.
        adapter = initRecyclerView(mRecyclerView);
        if (adapter == null) {
            throw new RuntimeException("the adapter is can not be null");
        }
        mRecyclerView.setAdapter(adapter);
        // Subclass hook to style the pull layout before its handler is installed.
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
                // Load-more starts only if pages remain and no request of either kind is running.
                if (hasMore && !isLoading && !isRefreshing) {
                    doLoadMore();
                }
            }
        });
    }

    protected void configPtr(PtrClassicFrameLayout ptr) {
    }

    protected void doRefressh() {
        // A pull while load-more is running is closed at once, not queued.
        if (isLoading) {
            mPtr.refreshComplete();
        } else {
            // Refresh restarts from offset 0 and allows paging again.
            pageIndex = 0;
            isRefreshing = true;
            isRefresh = true;
            hasMore = true;
            requestData();
        }
    }

    protected void doLoadMore() {
        // pageIndex is left as it is, so the request asks for the offset after the last successful
        // page.
        isLoading = true;
        isRefresh = false;
        requestData();
    }

    /**
     * 调用请求服务
     */
    @SuppressWarnings("unchecked")
    protected void requestData() {
        // Only one task is tracked in the task field; the earlier one is cancelled before the new
        // one replaces it.
        cancelTask(task);
        // The cache key and time come from subclass hooks. doConnectNetwork reads defaultPageSize
        // and pageIndex when it runs, not when the task is built.
        task = new CacheAsyncTask<Void, Void, T>(this, getCacheKey(), getCacheTime()) {
            @Override
            protected T doConnectNetwork(Void... params) throws Exception {
                return loadData(defaultPageSize, pageIndex);
            }

            @Override
            protected void onPostExecuteSafely(T result, Exception e) throws Exception {
                proccessData(result);
            }
        }.execute();
    }

    /**
     * Default cache time passed to CacheAsyncTask; override it per screen.
     */
    protected int getCacheTime() {
        return 300;
    }

    /**
     * 构造缓存key
     *
     * @return
     */
    protected abstract String getCacheKey();

    /**
     * 处理结果
     */
    @SuppressWarnings("unchecked")
    protected void proccessData(T data) {
        // Flags and the pull spinner are reset before any checks, so both triggers work again
        // whatever the outcome.
        isRefreshing = false;
        isLoading = false;
        mPtr.refreshComplete();
        if (data != null) {
            // Only code "SUCCESS" with non-null data touches the adapter. Any other code just
            // rechecks the layer with isDataNull false, so an empty adapter shows the empty layer.
            if ("SUCCESS".equals(data.code) && data.getData() != null) {
                onSuccess();
                if (data.getData() instanceof List) {
                    try {
                        List<S> datas = (List<S>) data.getData();
                        // An empty page ends paging. A refresh clears the old items; load-more
                        // keeps them.
                        if (datas.isEmpty()) {
                            hasMore = false;
                            if (isRefresh) {
                                adapter.clear();
                            }
                            checkData(false);
                        } else {
                            if (isRefresh) {
                                //刷新清除数据，添加新数据
                                adapter.setDatas(datas);
                            } else {
                                adapter.addData(datas);
                            }
                            // Example: a refresh returns 20 items, so pageIndex becomes 20 and
                            // hasMore stays true; the next load returns 7, which are appended,
                            // pageIndex becomes 27 and hasMore turns false.
                            pageIndex += defaultPageSize;
                            if (datas.size() < defaultPageSize) {
                                hasMore = false;
                            }
                            checkData(false);
                        }
                    } catch (ClassCastException e) {
                        new RuntimeException("定义的泛型出错了");
                    }
                } else {
                    // A successful result whose data is not a List throws.
                    throw new RuntimeException("需要list集合");
                }
            } else {
                checkData(false);
            }
        } else {
            // Only a null result selects the failed layer, and only when the adapter is empty.
            checkData(true);
        }
    }

    protected void onSuccess() {
        //成功回调

    }

    /**
     * 请求服务端数据
     *
     * @return
     */
    protected abstract T loadData(int pageSize, int pageIndex);

    /**
     * 初始化recyclerView
     *
     * @param recyclerView
     * @return
     */
    protected abstract CommonRecyclerAdapter initRecyclerView(RecyclerView recyclerView);

    /**
     * 检查apter的数据
     *
     * @param isDataNull 当前过程中的数据结果，是否为空
     */
    protected void checkData(boolean isDataNull) {
        // A non-empty adapter always shows the content layer, even when the latest request failed.
        if (adapter.isEmpty()) {
            if (isDataNull) {
                mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
            } else
                //是否有其他的ui需要展现
                if (!needShowOther()) {
                    // Reached after a non-null response leaves the adapter empty.
                    mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
                } else {
                    onEnpty();
                }
        } else {
            mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
        }
    }

    private boolean needShowOther() {
        return false;
    }

    protected void onEnpty() {

    }

    @Override
    public abstract void onReload();

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding request before the views are torn down.
        cancelTask(task);
        try {
            // getHandler returns null once the view is detached; the resulting exception, like any
            // other here, is swallowed.
            mPtr.getHandler().removeCallbacksAndMessages(null);
            mPtr.removeAllViews();
            mPtr = null;
        } catch (Exception e) {

        }
    }
}
