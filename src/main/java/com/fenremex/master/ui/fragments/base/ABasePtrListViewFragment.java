/*
 * Abstract base that wires a subclass-supplied LoadMoreListView, pull-to-refresh frame and adapter
 * together. initRefresh must run after all four getters return non-null views, or it throws. It
 * registers this fragment as both the load-more listener and the pull-to-refresh handler. By
 * default onLoadMore and onRefreshBegin do nothing, and checkCanDoRefresh returns false, so a pull
 * never starts a refresh until a subclass overrides them.
 */
package com.fenremex.master.ui.fragments.base;

import android.view.View;

import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.ui.view.loadmore.LoadMoreListView;
import com.fenremex.master.ui.widget.ContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class ABasePtrListViewFragment<T extends BaseResuInfo, I> extends ABaseFragment implements
        LoadMoreListView.IOnLoadMoreListener,
        PtrHandler {

    protected CommonAdapter<I> adapter;

    protected void initRefresh() {
        // The content layout is required here even though initRefresh does not wire it.
        if (getListView() == null || getPtr() == null || getAdapter() == null || getContentLayout() == null) {
            throw new RuntimeException("you need init refresh view");
        }
        getListView().setIOnLoadMoreListener(this);
        // Binds the adapter returned by getAdapter(), not the adapter field.
        getListView().setAdapter(getAdapter());
        getPtr().setPtrHandler(this);
    }

    protected abstract CommonAdapter<I> getAdapter();

    protected abstract LoadMoreListView getListView();

    protected abstract PtrClassicFrameLayout getPtr();

    protected abstract ContentLayout getContentLayout();

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }
}
