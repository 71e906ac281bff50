/*
 * Fragment that pages single images from the API into the rendering grid, loading only when the
 * page first becomes visible. On NeedSingAdapterEvent from the global event bus, it posts a
 * shallow copy of the current item list. New filter params move to the content layer and start a
 * pull-to-refresh reload keyed to those params.
 */
package com.fenremex.master.ui.fragments.zxservice.renderings;

import android.os.Bundle;
import android.view.View;

import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.SingleRenderingsAdapter;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.event.NeedSingAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.ui.widget.ContentLayout;

import java.util.ArrayList;

public class SinglePictureFragment extends ABaseRenderingFragment<SingleImageInfo, SingleImageInfo.ImageInfo> {

    private SingleRenderingsAdapter mAdapter;

    /**
     * Set once the first lazy load has started, so later visibility changes do not request again.
     */
    private boolean isloaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    public void onEventMainThread(NeedSingAdapterEvent event) {

        // Assumes the adapter holds an ArrayList; the clone is shallow, so listeners get a
        // separate list with the same item objects.
        ArrayList<SingleImageInfo.ImageInfo> data = (ArrayList<SingleImageInfo.ImageInfo>) ((ArrayList) adapter.getDatas()).clone();

        EventBusManager.getInstance().getGlobaEventBus().post(data);
    }

    @Override
    public void onParamsChange(String[] params) {

        // Replacing params also changes the cache key used for the refreshed pages.
        this.params = params;

        mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);

        mPtr.autoRefresh();
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);


    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // load lazily the first time the page becomes visible
        if (!isloaded && isViewPrepared) {

            // Set before the request so repeated onVisible calls cannot start a second first-load;
            // isViewPrepared keeps this from running before the view exists.
            isloaded = true;

            requestData();
        }
    }

    @Override
    protected CommonRecyclerAdapter getAdapter() {

        // A new adapter on each call; initRecyclerView installs the one returned.
        mAdapter = new SingleRenderingsAdapter(mContext);

        return mAdapter;
    }

    @Override
    protected SingleImageInfo loadData(int defaultPageSize, int pageIndex) {

        // Forwards paging values and current filter params to the single-image API.
        return ApiAction.getSingeImage(pageIndex, defaultPageSize, params);
    }

    @Override
    public void onReload() {
        // Reloading ignores isloaded and always requests again.
        requestData();
    }
}
