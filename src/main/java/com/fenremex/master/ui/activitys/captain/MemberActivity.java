/*
 * Loads one member's details for an id from the intent and shows them in a list, switching the
 * content layout between loading, error and content states. getMemberData posts the id on a
 * background task and fills the adapter on success; both onCreate and the retry callback go
 * through it. The button sends a user who is not logged in to the login screen. For a logged-in
 * user it first validates the order through ValidateOrderUtil, then opens the decorate flow for
 * the same id.
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.MemberAdapter;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.Member;
import com.fenremex.master.model.entity.MemberInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.BaseContentLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 达人详情
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener,BaseContentLayout.OnRetryCallback {
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout mBaseContentLayout;
    @ViewInject(id = R.id.member_listView)
    ListView mListView;
    @ViewInject(id = R.id.find_decorate_btn)
    View find_decorate_btn;
    List<Member> menberList = new ArrayList<>();
    private MemberAdapter memberAdapter;
    /**
     * Latest load task, kept so a new load or onDestroy can cancel it.
     */
    private AsyncTask<Map<String, Object>, Void, MemberInfo> task;
    private String uid;
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        find_decorate_btn.setOnClickListener(this);
        uid = getIntent().getStringExtra("uid");
        memberAdapter = new MemberAdapter(this, menberList);
        mListView.setAdapter(memberAdapter);
        mBaseContentLayout.setOnRetryCallback(this);
        getMemberData(uid);
    }

    @Override
    public void onClick(View v) {
        if (UserAccountManager.getInstance().isLogined()) {
            validateOrder(uid,this);
        } else {
            startActivity(getLaunchIntent(Login_RegisterActivity.class));
        }

    }
    private void validateOrder(final String uid, final Activity mContext) {
        // The dialog is dismissed in the callback however validation ends; on success the decorate
        // screen opens for this id, otherwise msg is shown as a toast.
        showLoadingDialog();
        ValidateOrderUtil.validate(uid, new ValidateOrderUtil.ValidateResult() {
            @Override
            public void onValidate(boolean isSuccess, String msg) {
                dismissLoadingDialog();
                if (isSuccess) {
                    DecorateActivity.startFindDecorate(mContext, uid);
                } else {
                    showToast(msg);
                }
            }
        });
    }
    public static void start(Activity ctx,String id){
        Intent mIntent = new Intent(ctx,MemberActivity.class);
        mIntent.putExtra("uid", id);
        ctx.startActivity(mIntent);
    }

    public void getMemberData(String id){
        mBaseContentLayout.showLoading();
        // With no id nothing can be requested, so the error state replaces the loading state at
        // once, and a retry ends the same way.
        if(id==null){
            mBaseContentLayout.showError();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("memberId", id);
        // Cancelling the previous task keeps an older reply from arriving after a retry and
        // overwriting newer results.
        if (task != null) {
            task.cancel(true);
        }
        task = new AsyncTask<Map<String, Object>, Void, MemberInfo>() {
            @Override
            protected MemberInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://server.example/main/shifu/shifuschema", params[0]);
                // A null body from the post gives a null result, which onPostExecuteSafely treats
                // as an error.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, MemberInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(MemberInfo baseResuInfo, Exception e) throws Exception {
                // Content is shown only when there was no exception, the reply parsed, its code
                // counts as success and it carries a data list; every other case shows the error
                // state, from which OnRetry reloads.
                if (e == null && baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                    List<MemberInfo.MemberList> data = baseResuInfo.getData();
                    if(data==null){
                        mBaseContentLayout.showError();
                    }else {
                        memberAdapter.setDataToMember(data);
                        memberAdapter.notifyDataSetChanged();
                        mBaseContentLayout.showContent();
                    }
                } else {
                    mBaseContentLayout.showError();
                }
            }
        };
        task.execute(params);
    }

    @Override
    public void OnRetry() {
        getMemberData(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load that may still be running when the screen is destroyed.
        cancelTask(task);
    }
}
