/*
 * Shows a two-column staggered grid of images handed in through the intent, with a header view
 * attached above it, and answers requests for those images over the global event bus. The activity
 * registers with the bus in onCreate and unregisters in onDestroy, so it answers a
 * NeedSetAdapterEvent only between those calls. Each answer posts a copy of the adapter's current
 * list.
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.SetAdapter;
import com.fenremex.master.business.common.event.NeedSetAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.RecyclerViewHeader;
import com.fenremex.master.ui.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GuessLikeActivity extends BaseActivity{
    @ViewInject(id = R.id.fragment_recycler_view)
    private RecyclerView mRecyclerView;
    private RecyclerViewHeader mRecyclerHeader;
    protected List<SetImageInfo.ImageInfo> mDatas = new ArrayList<SetImageInfo.ImageInfo>();
    private SetAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        // The 4 dp side padding works together with the item decoration built from 8 dp to space
        // the two columns.
        mRecyclerView.setPadding(SystemUtility.dip2px(this, 4), 0, SystemUtility.dip2px(this, 4), 0);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SystemUtility.dip2px(this, 8)));
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        SetImageInfo data = (SetImageInfo) getIntent().getSerializableExtra("data");
        adapter = new SetAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // Without the extra the adapter starts empty, and the header tip keeps the visibility from
        // its layout.
        if(data!=null){
            adapter.addData(data.data);
        }
        // Called after addData so the item count checked in initHeaderView already includes the
        // passed images.
        initHeaderView();
        adapter.notifyDataSetChanged();
    }


    private void initHeaderView() {
        mRecyclerHeader = RecyclerViewHeader.fromXml(this, R.layout.success);
        mRecyclerHeader.attachTo(mRecyclerView);
        final View view = mRecyclerHeader.findViewById(R.id.title_tip);
        if (adapter.getItemCount() > 0) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_guess;
    }

    public void onEventMainThread(NeedSetAdapterEvent event){
        // The adapter's list is cast to ArrayList and copied with clone, a shallow copy: receivers
        // get their own list object holding the same item objects, so adding or removing items
        // there leaves the adapter's list as it is.
        ArrayList<SetImageInfo.ImageInfo> data = (ArrayList<SetImageInfo.ImageInfo>) ((ArrayList<SetImageInfo.ImageInfo>)adapter.getDatas()).clone();
        EventBusManager.getInstance().getGlobaEventBus().post(data);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }
    public static void start(Activity ctx,  SetImageInfo mSetImageInfo){
        Intent mIntent = new Intent(ctx, GuessLikeActivity.class);
        mIntent.putExtra("data", mSetImageInfo);
        ctx.startActivity(mIntent);
    }
}
