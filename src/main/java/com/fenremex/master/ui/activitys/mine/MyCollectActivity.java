/*
 * Lists the user's collection categories in a vertical RecyclerView, through a generic
 * pull-to-refresh base class typed by the CollectInfo response and its Collect items. The activity
 * supplies the adapter, a custom pull header, the page loader, a cache key per page and a cache
 * time of 10. requestData in onCreate starts the first load, and onReload runs it again. Tapping a
 * category opens CollectDetailActivity with that category's type.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.CollectInfo;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.base.ABaseRecyclerViewPtrActivity;
import com.fenremex.master.ui.widget.CustomPtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyCollectActivity extends ABaseRecyclerViewPtrActivity<CollectInfo, CollectInfo.Collect> {


    @Override
    protected CommonRecyclerAdapter initRecyclerView(RecyclerView mRecyclerView) {
        // A 1dp bottom offset under every item leaves a gap that acts as a divider. It is
        // converted to pixels on each call.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = SystemUtility.dip2px(BaseApplication.getInstance(),1);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        return new CollectListAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the first load once the base class has set up its views in super.onCreate.
        requestData();
        titleBarLayout.setTitleText(R.string.my_collect);
        // Replaces the base class's empty view with a custom layout, inflated without a parent.
        mContentLayout .setLoadEmptyView(View.inflate(this, R.layout.item_collect_no_result,null));

    }

    @Override
    protected void configPtr(PtrClassicFrameLayout frame) {
        super.configPtr(mPtr);
        // The custom header is set as the pull header and registered as a UI handler, so it
        // receives the frame's pull and refresh callbacks.
        CustomPtrHeader header = new CustomPtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
    }
    @Override
    protected int getCacheTime() {
        // The base class uses this value to decide how long a cached page is used.
        return 10;
    }

    @Override
    protected CollectInfo loadData(int defaultPageSize, int pageIndex) {
        // The base passes page size first, while ApiAction takes the page index first, so the two
        // are swapped here.
        return ApiAction.getMyCollect(pageIndex, defaultPageSize);
    }

    @Override
    protected String getCacheKey() {
        // Each page gets its own cache entry: page 2 is keyed as the full class name followed by
        // 2.
        return this.getClass().getName() + pageIndex;
    }

    @Override
    public void onReload() {
        // Reloading reruns the normal request path, which may use the cache.
        requestData();
    }

    private class CollectListAdapter extends CommonRecyclerAdapter<CollectInfo.Collect>{

        @Override
        public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Item views are inflated with the application context and no parent.
            return new CommonRecyclerViewHolder(View.inflate(BaseApplication.getInstance(), R.layout.item_collect,null));
        }

        @Override
        public void onBindViewHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, int position) {
            final CollectInfo.Collect collect = datas.get(position);
            // Null entries are skipped, so no text or click listener is set for them.
            if(collect != null){
               // A collect titled "Books" with count 3 shows as "Books ( 3 )".
               commonRecyclerViewHolder.setText(R.id.item_collect_name,collect.title+" ( "+collect.count+" )");
               commonRecyclerViewHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The launch intent carries only the category type.
                       Intent intent = getLaunchIntent(CollectDetailActivity.class);
                       intent.putExtra("type",collect.type);
                       startActivity(intent);
                   }
               });
            }
        }
    }


}
