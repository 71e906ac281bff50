/*
 * Shows a construction unit's detail page: a header with its profile above a list of its comments,
 * all loaded by one POST request keyed by the uid of the MasterInfo passed in the launching
 * Intent. requestData is the single load path. It runs on creation, on pull-to-refresh, on retry
 * from the error layout, and on any CommentListEvent from the EventBus, which
 * CommentDetailsActivity posts after a reply is sent. The task result goes through onFinish and
 * then onSuccess or onError, which switch the content layout between its content and error states.
 * The share icon only acts once a successful load has stored the share URL and logo, and the
 * bottom button checks login and order status before opening the decorate flow.
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.CommentAdapter;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.MasterDetailsInfo;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.LoadDataCallback;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.base.ABasePtrListActivity;
import com.fenremex.master.ui.view.CaptainDetailHeader;
import com.fenremex.master.ui.widget.BaseContentLayout;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.ShareDialog;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 施工单位详情Activity
 */
public class CaptainDetailActivity extends ABasePtrListActivity<Comment> implements View.OnClickListener,
        BaseContentLayout.OnRetryCallback, CaptainDetailHeader.DetailsHeaderListener, LoadDataCallback<MasterDetailsInfo> {

    @ViewInject(id = R.id.title_bar)
    private TitleBarLayout title_bar;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout mContentLayout;
    @ViewInject(id = R.id.captain_details_ptr)
    private PtrClassicFrameLayout ptr;

    @ViewInject(id = R.id.captain_details_lv)
    private ListView captain_details_lv;

    @ViewInject(id = R.id.find_decorate_btn)
    private View find_captain_btn;
    //头部内容
    private CaptainDetailHeader detailHeader;
    //评论数据集合
    private List<Comment> mlist = new ArrayList<>();
    //从上个页面传来的对象
    private MasterInfo info;

    /**
     * Share link and logo taken from the last successful response; while either is empty, tapping
     * the share icon does nothing.
     */
    private String mShareUrl;
    private String imageUrl;

    /**
     * Holds only the most recent request task, replaced on each requestData call; onDestroy
     * cancels this one.
     */
    private AsyncTask<Map<String, Object>, Void, MasterDetailsInfo> task;

    @Override
    public void afterView() {
        // Paired with the unregister in onDestroy, so onEventMainThread receives CommentListEvent
        // only while the page is alive.
        EventBus.getDefault().register(this);

        //获取施工单位对象
        info = (MasterInfo) getIntent().getSerializableExtra("Info");
        //设置标题栏内容
        title_bar.setRightImage(R.mipmap.icon_share);
        // The share icon, the find button and the list footer all use this activity's onClick,
        // which tells them apart by view identity.
        title_bar.getRightImageView().setOnClickListener(this);
        find_captain_btn.setOnClickListener(this);
        //初始化头部内容
        detailHeader = new CaptainDetailHeader(this);
        detailHeader.setDetailsHeaderListener(this);
        captain_details_lv.addHeaderView(detailHeader);
        // The header stays hidden during loading and is shown in onSuccess together with its data.
        detailHeader.setVisibility(View.GONE);
        //初始化listView
        CommentAdapter commentAdapter = new CommentAdapter(this, mlist);
        commentAdapter.setCaptianName(info.getRegister());
        initListView(ptr, captain_details_lv, commentAdapter);
        // footerView comes from the list base class; tapping it opens the full comment list, like
        // onShowAllComment.
        footerView.setOnClickListener(this);
        mContentLayout.setOnRetryCallback(this);
        // The loading state lasts until onSuccess shows the content or onError shows the error
        // layout.
        mContentLayout.showLoading();
        //获取数据
        requestData();
        AnalyticsUtil.sent(AnalyticsUtil.pageCaptain("2"));
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // info is read without a null check here and in afterView, so launching requires the
        // "Info" extra that start() supplies.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", info.getUid());
        task = new AsyncTask<Map<String, Object>, Void, MasterDetailsInfo>(){
            @Override
            protected MasterDetailsInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String url = "http://main.example/main/shifu/shifudetail";
                String rawJsonString = HttpUtils.doPost(url,params[0]);
                // A null body from doPost produces a null result, which onPostExecuteSafely treats
                // as a failure.
                return rawJsonString == null ? null: JSON.parseObject(rawJsonString, MasterDetailsInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(MasterDetailsInfo detailsInfo, Exception e) throws Exception {
                // Called first so the pull-to-refresh indicator stops whatever the outcome.
                onFinish();
                // A parsed response with a failing code passes on the server's code and message; a
                // null result or an exception is reported as "FAIL" with an empty message.
                if (detailsInfo != null && e == null) {
                    if (ResultCode.isSuccess(detailsInfo.code)) {
                        onSuccess(detailsInfo);
                    } else {
                        onError(detailsInfo.code, detailsInfo.msg,e);
                    }
                } else {
                    onError("FAIL", "",e);
                }
            }
        };
        task.execute(params);
    }

    /**
     * 接收评论成功的事件
     *
     * @param commentListEvent
     */
    public void onEventMainThread(CommentListEvent commentListEvent) {
        // Reloads the whole page, header and comments, after a reply was posted elsewhere.
        requestData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_captain_details;
    }


    @Override
    public void onClick(View v) {
        // Any view that is not the find button or the footer is treated as the share icon.
        if (v == find_captain_btn) {
            if (UserAccountManager.getInstance().isLogined()) {
                //判断是不是有订单
                validateOrder(info.getUid(), this);
            } else {
                startActivity(getLaunchIntent(Login_RegisterActivity.class));
            }
        } else if (v == footerView) {
            onShowAllComment();
        } else if (TextUtils.isEmpty(mShareUrl) || TextUtils.isEmpty(imageUrl)) {
            return;
        } else {
            //分享
            ShareDialog shareDialog = new ShareDialog();
            shareDialog.setShareContent(getString(R.string.captain_share_text));
            shareDialog.setShareUrl(mShareUrl);
            shareDialog.setShareImageUrl(imageUrl);
            shareDialog.showShare(this);
        }
    }


    /**
     * The loading dialog covers the order check and is dismissed in the callback on both success
     * and failure.
     */
    private void validateOrder(String uid, final Activity mContext) {
        showLoadingDialog();
        ValidateOrderUtil.validate(uid, new ValidateOrderUtil.ValidateResult() {
            @Override
            public void onValidate(boolean isSuccess, String msg) {
                dismissLoadingDialog();
                if (isSuccess) {
                    // 验证成功 跳转到装修页面
                    DecorateActivity.startFindDecorate(mContext, uid);
                } else {
                    // 失败 提示信息
                    showToast(msg);
                }
            }
        });
    }


    /**
     * 跳转到施工单位详情
     *
     * @param ctx
     */
    public static void start(Context ctx, MasterInfo info) {
        // The "Info" key must match the read in afterView.
        Intent mIntent = new Intent(ctx, CaptainDetailActivity.class);
        mIntent.putExtra("Info", info);
        ctx.startActivity(mIntent);
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        //刷新数据
        requestData();
    }

    @Override
    public void onLoadMore() {
        showToast("执行");
    }


    @Override
    public void OnRetry() {
        requestData();
    }


    /**
     * Team members are looked up by info's id, while the details and comment requests use its uid.
     */
    @Override
    public void onShowTeam() {
        //显示施工队成员
        MemberActivity.start(this,info.getId());
    }

    /**
     * Opens the full list with uid and register name and records two analytics events; the footer
     * tap also comes here.
     */
    @Override
    public void onShowAllComment() {
        //显示全部评论
        CommentListActivity.start(this,info.getUid(),info.getRegister());
        AnalyticsUtil.sent(AnalyticsUtil.pageCaptain("3"));
        MobclickAgent.onEvent(this, "construction_comment");
    }


    @Override
    public void onSuccess(MasterDetailsInfo responseData) {
        mShareUrl = responseData.shareUrl;
        imageUrl = responseData.getLogo();
        //执行成功
        mContentLayout.showContent();
        detailHeader.setVisibility(View.VISIBLE);
        detailHeader.setData(responseData);
        mAdapter.setData(responseData.getCommentList());
        // With 5 or more comments the footer shows the show-more text, so 7 comments show it and 3
        // hide it. A null list also hides the footer.
        if (responseData.getCommentList() != null && responseData.getCommentList().size() >= 5) {
            updateFooterTextAndhideLoad(getString(R.string.show_more_text));
        }else{
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish() {
        // Runs on every result, before the success or error branch.
        ptr.refreshComplete();
    }

    @Override
    public void onError(String errorCode, String msg,Exception e) {
        // The code, message and exception are ignored; the error layout's retry leads back to
        // requestData through OnRetry.
        mContentLayout.showError();
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onNonet() {
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The latest task is passed to cancelTask before ptr and detailHeader, which the result
        // handlers use, are set to null below.
        cancelTask(task);
        // getHandler returns null when the view is not attached to a window, so pending messages
        // are only cleared when one exists.
        if(ptr.getHandler() != null){
            ptr.getHandler().removeCallbacksAndMessages(null);
        }
        ptr = null;
        detailHeader = null;
        Log.d("CaptainDetailActivity","onDestroy");
        super.onDestroy();
    }
}
