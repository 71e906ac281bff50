/*
 * Fills the first detail page: a list with the master's header block on top and the team members
 * below. The page first shows the MasterInfo the host activity already holds. The first time it
 * becomes visible, it fetches full details on a background thread and applies them on the UI
 * thread. The inherited flags loadingData and hadLoadData stop the request from repeating once it
 * has finished or while it is running. The member list object is shared with the adapter, so
 * refilling it and notifying the adapter updates the rows.
 */
package com.fenremex.master.gui.tab1;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.fenremex.base.util.DLog;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.LlistView;
import com.fenremex.master.R;
import com.fenremex.master.gui.main.BaseViewPagerFragment;
import com.fenremex.master.model.BaseMasterDetailInfo;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.model.MasterMemberInfo;
import com.fenremex.master.net.MasterDetailNet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_master_introduction)
public class IntrodutionFragment extends BaseViewPagerFragment {
	private String TAG = IntrodutionFragment.class.getSimpleName();

	@ViewById
	public LlistView mListView;
	/**
	 * Set in onCreate by casting the host, so this fragment only works inside
	 * MasterDetailActivity.
	 */
	public MasterDetailActivity mActivity;

	public MasterMemberListAdapter masterMemberListAdapter;

	private MasterInfo masterInfo;
	private List<MasterMemberInfo> masterMemberInfos;
	public DetailHeaderView mDetailHeaderView;

	// 滑动到此页面的时候，并且活动已经创建
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mActivity != null) { // not attached yet: BaseViewPagerFragment repeats it
			// loadingData is set before the request starts, so a second visibility change during
			// the fetch does not start another request.
			if (!hadLoadData && !loadingData) {
				DLog.v(TAG, "setUserVisibleHint");
				loadingData = true;
				doGetDetaileInfo(mActivity.masterInfo.getId());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MasterDetailActivity) getActivity();
		masterInfo = mActivity.masterInfo;
		// Created once here and handed to the adapter by reference in init; getResult refills this
		// same list.
		masterMemberInfos = new ArrayList<MasterMemberInfo>();

	}

	@AfterViews
	void init() {
		DLog.v(TAG, "init");
		masterMemberListAdapter = new MasterMemberListAdapter();
		masterMemberListAdapter.setMemberInfos(masterMemberInfos);

		View footerView = new View(getActivity());
		// An empty 60dp footer that only adds space below the last row.
		footerView.setMinimumHeight(Util.dip2px(getActivity(), 60.0F));

		mDetailHeaderView = new DetailHeaderView(getActivity());
		// Headers are added as non-selectable, so tapping them does nothing in the list.
		mListView.addHeaderView(mDetailHeaderView, null, false);
		View headerView = View.inflate(getActivity(), R.layout.view_headerview2,null);
		mListView.addHeaderView(headerView, null, false);

		mListView.addFooterView(footerView);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#dbdbdb")));
		mListView.setDividerHeight(2);
		mListView.setFooterDividersEnabled(false);

		mListView.setAdapter(masterMemberListAdapter);
		// Shows the MasterInfo passed to the activity until the detail request replaces it.
		mDetailHeaderView.setInfo(masterInfo);
	}

	@Background
	void doGetDetaileInfo(String id) {
		// Runs off the UI thread; getResult is annotated to run on the UI thread, so its view
		// updates are posted back there.
		getResult(MasterDetailNet.getMasterDetailInfo(id));
	}

	@UiThread
	void getResult(BaseMasterDetailInfo mBaseMasterDetailInfo) {
		// The flags are reset before the checks, so a failed or discarded response still counts as
		// loaded and later visibility changes do not retry it.
		loadingData = false;
		hadLoadData = true;
		if (mActivity.isDestory) {
			return;
		}
		if (mBaseMasterDetailInfo == null) {
			DLog.v(TAG, "网络异常加载数据失败");
			return;
		}

		// Only a code of exactly "SUCCESS" is applied; any other code is logged with its message
		// and ignored.
		if (!mBaseMasterDetailInfo.getCode().equals("SUCCESS")) {
			DLog.v(TAG, "加载数据失败,错误原因" + mBaseMasterDetailInfo.getMsg());
			return;
		}

		if (mBaseMasterDetailInfo.getData() != null) {
			if (mBaseMasterDetailInfo.getData().getShifudetail() != null) {
				DLog.v(TAG, "设置详情数据");
				masterInfo = mBaseMasterDetailInfo.getData().getShifudetail();
				mDetailHeaderView.setInfo(mBaseMasterDetailInfo.getData().getShifudetail());
			}
			if (mBaseMasterDetailInfo.getData().getSchemalist() != null) {
				DLog.v(TAG, "设置团队成员数据");
				// Clears the list before adding, so a new response replaces the member rows rather
				// than appending to them.
				masterMemberInfos.clear();
				masterMemberInfos.addAll(mBaseMasterDetailInfo.getData().getSchemalist());
				masterMemberListAdapter.notifyDataSetChanged();
			}
		}
	}


}
