/*
 * Paged list fragment on a RecyclerView inside a pull-to-refresh frame and a ContentLayout that
 * switches between content, empty and failed layers. A pull calls doRefressh and reaching the
 * bottom calls doLoadMore; both set the paging flags and go through requestData. requestData runs
 * loadData in a CacheAsyncTask keyed by getCacheKey and getCacheTime, then passes the result to
 * proccessData. That method fills or extends the adapter, moves pageIndex forward and picks the
 * visible layer. Subclasses supply the adapter, key, loader and reload action, and can tune
 * behaviour through the boolean hooks.
 */
package com.fenremex.master.ui.fragments.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.listener.OnRcvScrollListener;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.widget.ContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public abstract class ABaseRecyclerViewPtrFragemnt<T extends BaseResuInfo, S> extends ABaseFragment implements
        ContentLayout.OnReloadCallback {

    @ViewInject(id = R.id.fragment_recycler_ptr)
    protected PtrClassicFrameLayout mPtr;

    @ViewInject(id = R.id.fragment_recycler_view)
    protected RecyclerView mRecyclerView;

    @ViewInject(id = R.id.fragment_content_layout)
    protected ContentLayout mContentLayout;

    @ViewInject(id = R.id.fraagment_header_container_fl)
    protected FrameLayout headerContainer;

    /**
     * Built by initRecyclerView in afterView; a null return throws.
     */
    protected CommonRecyclerAdapter<S> adapter;
    /**
     * An item offset rather than a page number: it starts at 0 and grows by defaultPageSize after
     * each non-empty page.
     */
    protected int pageIndex;
    /**
     * Tells proccessData whether to replace the adapter contents (refresh) or append to them (load
     * more).
     */
    protected boolean isRefresh;
    /**
     * isRefreshing and isLoading mark a request in flight; proccessData clears both.
     */
    protected boolean isRefreshing;
    protected boolean isLoading;
    protected boolean hasMore = true;
    protected int defaultPageSize = 20;

    protected AsyncTask task;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_recycler_ptr, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        adapter = initRecyclerView(mRecyclerView);
        if (adapter == null) {
            throw new RuntimeException("温馨提示:the adapter  can not be null");
        }
        mRecyclerView.setAdapter(adapter);

        configPtr(mPtr);

        mContentLayout.setOnReloadCallback(this);
        // Every pull-to-refresh goes through doRefressh, which may drop the refresh when a
        // load-more is already running.
        mPtr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                ABaseRecyclerViewPtrFragemnt.this.doRefressh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // When needCtrlPtrRefresh() is true the subclass decides through canPtrRefresh().
                // Otherwise the library's default check allows a pull only when the content can be
                // pulled down.
                return needCtrlPtrRefresh() ? canPtrRefresh() : PtrDefaultHandler
                        .checkContentCanBePulledDown(frame, content, header);
            }

        });
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Skips load-more when the last page was short or empty, when another request is
                // running, or when the subclass vetoes it.
                if (hasMore && !isLoading && !isRefreshing && canLoadMore()) {
                    doLoadMore();
                }
            }
        });

    }

    protected boolean canLoadMore() {
        return true;
    }

    protected boolean needCtrlPtrRefresh() {
        return false;
    }

    protected boolean canPtrRefresh() {
        return false;
    }

    protected void configPtr(PtrClassicFrameLayout mPtr) {
    }

    protected void doRefressh() {
        // A pull that arrives during load-more just stops the refresh animation, so the two
        // requests never run together.
        if (isLoading) {
            mPtr.refreshComplete();
            return;
        }
        // Resetting the offset and hasMore makes the next result replace the list from the first
        // page.
        pageIndex = 0;
        isRefreshing = true;
        isRefresh = true;
        hasMore = true;
        requestData();
    }

    protected void doLoadMore() {
        isLoading = true;
        isRefresh = false;
        requestData();
    }

    protected void requestData() {
        cancelTask(task);
        // Asks any earlier task to cancel before starting a new one, and keeps the new one in task
        // so onDestroy can cancel it.
        task = new CacheAsyncTask<Void, Void, T>(mActivity, getCacheKey(), getCacheTime()) {

            @Override
            protected T doConnectNetwork(Void... voids) throws Exception {
                // Reads pageIndex when the task runs. For example, after a refresh returns 20
                // items, the next load-more requests offset 20.
                return loadData(defaultPageSize, pageIndex);
            }

            @Override
            protected void onPostExecuteSafely(T t, Exception ex) throws Exception {
                proccessData(t);
            }


        }.execute();
    }

    /**
     * 该fragment中,加载的缓存事件定义
     *
     * @return
     */
    protected int getCacheTime() {
        // The cache time handed to CacheAsyncTask, 5 * 60 = 300; subclasses can override it.
        return 5 * 60;
    }

    protected abstract String getCacheKey();

    protected abstract T loadData(int pageSize, int pageIndex);

    protected void proccessData(T t) {
        isRefreshing = false;
        isLoading = false;
        mPtr.refreshComplete();
        if (t != null) {
            // Only the code "SUCCESS" with non-null data counts as a page. Any other code, or null
            // data, goes to onOtherSuccessCode and then to checkData(false).
            if ("SUCCESS".equals(t.code) && t.getData() != null) {
                onSuccess();
                if (t.getData() instanceof List) {
                    try {
                        List<S> datas = (List<S>) t.getData();
                        // An empty page ends paging, and on a refresh it also clears the stale
                        // rows.
                        if (datas.isEmpty()) {
                            hasMore = false;
                            if (isRefresh) {
                                adapter.clear();
                            }
                            checkData(false);
                            return;
                        } else {
                            if (isRefresh) {
                                adapter.setDatas(datas);
                            } else {
                                adapter.addData(datas);
                            }
                            // A full page of 20 moves the offset from 0 to 20 and leaves hasMore
                            // true. A page of 15 also moves the offset but sets hasMore to false,
                            // which stops further load-more.
                            pageIndex += defaultPageSize;
                            if (datas.size() < defaultPageSize) {
                                hasMore = false;
                            }
                        }
                        checkData(false);
                    } catch (ClassCastException e) {
                        new RuntimeException("定义的泛型出错了");
                    }
                } else {
                    // Non-list data is not supported and fails at runtime.
                    throw new RuntimeException(" 温馨提示: data only support list ");
                }
            } else {
                onOtherSuccessCode(t);
                checkData(false);
            }

        } else {
            // A null result counts as a failure. The failed layer still shows only when the
            // adapter is empty.
            checkData(true);
        }
    }

    protected void onOtherSuccessCode(T t) {

    }


    protected void onSuccess() {

    }

    // 视图层: 1 有数据, 2 出错, 3 空数据
    protected void checkData(boolean isDataNull) {
        // The layer depends on what the adapter holds, not on the page just loaded. For example, a
        // failed load-more with 40 rows shown keeps the content layer.
        if (adapter.isEmpty()) {
            if (isDataNull) {
                mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
            } else {
                if (!needShowOtherWhenEnpty()) {
                    mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
                } else {
                    onEnpty();
                }
            }
        } else {
            mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
        }
    }

    private boolean needShowOtherWhenEnpty() {
        return false;
    }

    protected void onEnpty() {

    }


    protected abstract CommonRecyclerAdapter initRecyclerView(RecyclerView recyclerView);

    @Override
    public abstract void onReload();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears pending callbacks on the frame's handler and its child views; any exception
            // during this teardown is swallowed.
            mPtr.getHandler().removeCallbacksAndMessages(null);
            mPtr.removeAllViews();
            mPtr = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last request and empties the adapter after the base class has dismissed the
        // loading dialog.
        cancelTask(task);
        if (adapter != null) {
            adapter.clear();
        }
    }
}
