package com.fenremex.master.ui.fragments.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.CollectDetailAdapter;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.event.NeedCollectAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.CollectDetailInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;

import java.util.ArrayList;

public class CollectPictureFragment extends
		ABaseRenderingFragment<CollectDetailInfo, CollectDetailInfo.CollectDetail> {

	CollectDetailAdapter mAdapter;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusManager.getInstance().getGlobaEventBus().register(this);

	}

	public void onEventMainThread(NeedCollectAdapterEvent event) {
		ArrayList<CollectDetailInfo.CollectDetail> data = (ArrayList<CollectDetailInfo.CollectDetail>) ((ArrayList<CollectDetailInfo.CollectDetail>) adapter.getDatas())
				.clone();
		EventBusManager.getInstance().getGlobaEventBus().post(data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusManager.getInstance().getGlobaEventBus().unregister(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		type = getArguments().getInt("type");
		Log.e(this, "type == " + type);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		super.afterView(view, savedInstanceState);
		requestData();
	}

	@Override
	protected CommonRecyclerAdapter getAdapter() {
		mAdapter = new CollectDetailAdapter(mContext, type);
		return mAdapter;
	}

	@Override
	public void onParamsChange(String[] params) {

	}

	@Override
	protected int getCacheTime() {
		return 10;
	}

	@Override
	protected CollectDetailInfo loadData(int limit, int page) {

		return ApiAction.getCollectList(page, limit, type);
	}

	@Override
	protected String getCacheKey() {
		return this.getClass().getName() + "type = " + type + "page=" + pageIndex;
	}

	@Override
	public void onReload() {
		requestData();
	}

}
