/*
 * Shows one category page of reviews in a list. It loads them page by page from a JSON POST
 * endpoint and sits inside a collapsing header that the hosting CommentListActivity controls.
 * initView builds the list and its two header rows. afterView reads the arguments, sets up the
 * adapter and requests offset 0. getCommentList runs one background task at a time, and its result
 * either replaces or extends the adapter data, depending on the offset that was requested.
 * EventBus events and retry taps reload from offset 0, and every scroll position is forwarded to
 * the parent activity.
 */
package com.fenremex.master.ui.fragments.zxcaptain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.CommentAdapter;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.CommentList;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.ui.activitys.captain.CommentListActivity;
import com.fenremex.master.ui.activitys.captain.CommentListEvent;
import com.fenremex.master.ui.fragments.base.ABasePtrListFragment;
import com.fenremex.master.ui.widget.BaseContentLayout;
import com.fenremex.master.ui.widget.observablescrollview.ObservableListView;
import com.fenremex.master.ui.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.fenremex.master.ui.widget.observablescrollview.ScrollState;
import com.fenremex.master.ui.widget.observablescrollview.ScrollUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListFragment extends ABasePtrListFragment<Comment> implements BaseContentLayout.OnRetryCallback,
		ObservableScrollViewCallbacks {

	/**
	 * Argument keys. ARG_NODE must hold a serialized CommentList whose node list has an entry for
	 * this fragment's page index.
	 */
	public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
	public static final String ARG_TYPE = "position";
	public static final String ARG_UID = "uid";
	public static final String ARG_NODE = "node";
	private String uid;
	private BaseContentLayout mBaseContentLayout;

	private String headerText;
	/**
	 * Indexed by pageIndex in afterView, so the page index must lie in 0..6.
	 */
	private String[] headerTitles = {"全部点评","量房点评","水电点评","泥工点评","木工点评","油漆点评","安装点评"};

	private int pageIndex;
	/**
	 * At most one request is kept, because getCommentList cancels the previous task before
	 * starting a new one.
	 */
	private AsyncTask<Map<String, Object>, Void, CommentList> task;
	private List<Comment> mlist = new ArrayList<Comment>();

	private LinearLayout commentHeader;
	private TextView comment_header_tv;
	private ObservableListView listView;

	private View empty_view;

	private int flexibleSpaceHeight;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_comment, null, false);
		mBaseContentLayout = (BaseContentLayout) view.findViewById(R.id.layout_content);
		mBaseContentLayout.setOnRetryCallback(CommentListFragment.this);
		initScrollListView(view);
		return view;
	}

	@Override
	public void afterView(View view) {
		Bundle args = getArguments();
		// pageIndex selects the header title, the node id sent to the server and the adapter's
		// page id.
		pageIndex = args.getInt(ARG_TYPE, 0);
		uid = args.getString(ARG_UID);
		mBaseContentLayout.showLoading();
		// Hands the observable list to the base class's list field before the adapter and footer
		// are attached.
		mListView = listView;
		mAdapter = new CommentAdapter(getActivity(), mlist);
		((CommentAdapter) mAdapter).setCaptianName(getParentActivity().name);
		((CommentAdapter) mAdapter).setPageId(pageIndex);
		initFooterView();
		mListView.setAdapter(mAdapter);
		listView.setIOnScrollListener(this);
		setMinSizeWhenShowText(1);
		// getSerializable is cast without a null check, so a missing ARG_NODE throws here.
		nodeList = ((CommentList) args.getSerializable(ARG_NODE)).getNodeList();
		headerText = headerTitles[pageIndex];
		comment_header_tv.setText(headerText);
		getCommentList(0);
	}

    /**
     * Page 0 reloads on every event, and other pages reload only when the event's page id matches.
     * For page 0 and an event with id 0, both branches run, and the second call cancels the first
     * call's task.
     */
    public void onEventMainThread(CommentListEvent commentListEvent) {
        if (pageIndex == 0) {
            getCommentList(0);
            Log.d("CommentListFragmenttest", "刷新>页面[" + 0 + "]");
        }
        int pageId = commentListEvent.getPageId();
        if (pageIndex == pageId) {
            getCommentList(0);
            Log.d("CommentListFragmenttest", "刷新>页面[" + pageId + "]");
        }
    }

    /**
     * Returns null when no node list is set, and "node" is then sent as null.
     */
    private String getNodeId() {
		if (nodeList != null) {
			return nodeList.get(pageIndex).getId();
		}
		return null ;
	}
	private List<CommentList.Node> nodeList;
	/**
	 * Offset of the latest request, read back in onPostExecuteSafely to choose between replacing
	 * and appending.
	 */
	private int curIndex;

	/**
	 * itemIndex is an item offset, not a page number: load-more passes the adapter's count. With
	 * 20 comments shown, "pageIndex" is sent as 20.
	 */
	public void getCommentList(int itemIndex) {
		curIndex = itemIndex;
		String nodeId = getNodeId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("node", nodeId);
		params.put("pageSize", getPageSize());
		params.put("pageIndex", itemIndex);
		if(task!=null){
			task.cancel(true);
		}
		task = new AsyncTask<Map<String, Object>, Void, CommentList>(){

			@Override
			protected CommentList doInBackgroundSafely(
					Map<String, Object>... params) throws Exception {
				// A null response body becomes a null result, which takes the failure branch
				// below.
				String rawJsonString = HttpUtils.doPost("http://main.homerepair.example/main/shifu/comment",params[0]);
				return rawJsonString == null ? null : JSON.parseObject(rawJsonString, CommentList.class);
			}

			@Override
			protected void onPostExecuteSafely(CommentList baseResuInfo,
					Exception e) throws Exception {
				// Success needs a parsed body and a code that ResultCode accepts.
				if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
					mBaseContentLayout.showContent();
					if (curIndex == 0) {
						mAdapter.setData(baseResuInfo.getCommentList());
					} else {
						mAdapter.addData(baseResuInfo.getCommentList());
					}
					// The empty marker lives inside the header row, so it shows above an otherwise
					// empty list.
					if (mAdapter.getCount() == 0 ) {
						empty_view.setVisibility(View.VISIBLE);
					} else {
						empty_view.setVisibility(View.GONE);
					}
				}else{
					// A failed first page swaps the whole layout to its error state, whose retry
					// calls OnRetry. A failed load-more leaves the list as it is.
					if (curIndex == 0) {
						mBaseContentLayout.showError();
					}
				}
			}
		};
		task.execute(params);
	} 
	
	@Override
	public void OnRetry() {
		getCommentList(0);
	}
	
	@Override
	public void onRefresh(PtrFrameLayout frame) {

	}

	@Override
	public void onLoadMore() {
		// The current item count becomes the next offset, and curIndex is then non-zero, so
		// results are appended.
		getCommentList(mAdapter.getCount());
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The onEventMainThread handler receives events from here until onDestroyView unregisters
		// it.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
		// Cancelled after super.onDestroyView, so a late result does not touch the views.
		cancelTask(task);
	}
	
	//=====================================ScrollView=============================================//

	private void initScrollListView(View view) {
		// Two header rows sit in the list: a spacer as tall as the flexible header, then the title
		// and empty-marker row.
		commentHeader= (LinearLayout) View.inflate(getActivity(), R.layout.layout_comment_header, null);
		comment_header_tv = (TextView) commentHeader.findViewById(R.id.comment_header_tv);
		empty_view = commentHeader.findViewById(R.id.comment_header_empty);
		listView = (ObservableListView) view.findViewById(R.id.scroll);
		View paddingView = new View(getActivity());
		flexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.captain_comment_flexibleSpace_header_height);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceHeight);
		paddingView.setLayoutParams(lp);

		// The spacer is clickable, so it consumes taps itself instead of passing them through.
		paddingView.setClickable(true);
		listView.addHeaderView(paddingView);
		listView.addHeaderView(commentHeader);

		// Touch interception is handed to the fragment's root view group

        listView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARG_SCROLL_Y)) {
			final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
			// Deferred until layout, when the list has a size. Only the remainder within one
			// header height is applied. With a height of 300 and a scrollY of 450, the offset is
			// 150, so row 0 is placed 150 px above the top.
			ScrollUtils.addOnGlobalLayoutListener(listView, new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					int offset = scrollY % flexibleSpaceHeight;
					listView.setSelectionFromTop(0, -offset);
				}
			});
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}
		listView.setScrollViewCallbacks(this);
		
		updateFlexibleSpace(0, view);
	}

	public void updateFlexibleSpace(int scrollY) {
		updateFlexibleSpace(scrollY, getView());
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// getView is null before the view exists and after it is destroyed, and then scroll
		// updates are dropped.
		if (getView() != null) {
			updateFlexibleSpace(scrollY, getView());
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (getView() != null) {
			// Touch release is forwarded to the parent activity, if one is attached.
			CommentListActivity parentActivity = getParentActivity();
			if (parentActivity != null) {
				parentActivity.onUpOrCancelMotionEvent(scrollState);
			}
		}
	}

    protected ObservableListView getScrollable() {
        View view = getView();
        return view == null ? null : (ObservableListView) view.findViewById(R
                .id.scroll);
    }

    /**
     * Passes the scroll position and this fragment's list to the parent activity.
     */
    protected void updateFlexibleSpace(int scrollY, View view) {
        if (getParentActivity() != null) {
            getParentActivity().onScrollChanged(scrollY,
                    (ObservableListView) view.findViewById(R.id.scroll));
        }
    }

    /**
     * The host must be a CommentListActivity, otherwise this cast throws. afterView also reads its
     * name through this cast.
     */
    private CommentListActivity getParentActivity() {
        return (CommentListActivity) getActivity();
    }
}
