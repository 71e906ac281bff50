/*
 * Fragment that pages set images from the API into the rendering grid, and loads the first page as
 * soon as its view is ready. It listens on the global event bus for NeedSetAdapterEvent and
 * answers by posting a copy of the current item list. New filter params trigger a pull-to-refresh
 * reload.
 */
package com.fenremex.master.ui.fragments.zxservice.renderings;

import android.os.Bundle;
import android.view.View;

import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.SetAdapter;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.event.NeedSetAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.ui.widget.ContentLayout;

import java.util.ArrayList;

public class SetPictureFragment extends ABaseRenderingFragment<SetImageInfo, SetImageInfo.ImageInfo> {

    private SetAdapter setAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // lifetime, even while its view is gone.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    public void onEventMainThread(NeedSetAdapterEvent event) {

        // Assumes the adapter holds an ArrayList; clone is shallow, so the receiver gets its own
        // list but shares the item objects.
        ArrayList<SetImageInfo.ImageInfo> data = (ArrayList<SetImageInfo.ImageInfo>) ((ArrayList) adapter.getDatas()).clone();

        EventBusManager.getInstance().getGlobaEventBus().post(data);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);


        // Loads on view creation, unlike SinglePictureFragment, which waits until it is first
        // visible.
        requestData();
    }

    @Override
    public void onParamsChange(String[] params) {

        // The new array also changes the cache key, so the refresh that follows does not reuse
        // pages cached for the old filters.
        this.params = params;

        mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);

        // Switches to the content layer first so the refresh animation is visible even if an empty
        // or error layer was showing.
        mPtr.autoRefresh();
    }

    @Override
    protected CommonRecyclerAdapter getAdapter() {

        // Uses the hosting activity as the adapter's context.
        setAdapter = new SetAdapter(mActivity);

        return setAdapter;
    }

    @Override
    protected SetImageInfo loadData(int defaultPageSize, int pageIndex) {

        // Page index, page size and the current params go straight to the set-image API.
        return ApiAction.getSuitImage(pageIndex, defaultPageSize, params);
    }

    @Override
    public void onReload() {
        requestData();
    }
}
