/*
 * Invitation-sharing screen with five share targets and a title-bar link to the invite records.
 * The first share tap fetches the invitation info (content, logo, url) in the background, keeps it
 * in invatatinInfo on success, and then shares it. Later taps share straight from the kept copy.
 * isRequesting drops share taps while the fetch runs, and onDestroy cancels the task.
 */
package com.fenremex.master.ui.activitys.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.InvatatinInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.ShareUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;

/**
 *         邀请收徒
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.layout_share_weichat_friend)
    private View mWeiChatFriendShareView;
    @ViewInject(id = R.id.layout_share_weichat_circle)
    private View mWeiChatCircleShareView;
    @ViewInject(id = R.id.layout_share_qq)
    private View mQQShareView;
    @ViewInject(id = R.id.layout_share_qq_zome)
    private View mQQZomeShareView;
    @ViewInject(id = R.id.layout_share_sina)
    private View mSinaShareView;
    @ViewInject(id = R.id.layout_share_collect)
    private View mCollectShareView;
    @ViewInject(id = R.id.activity_share_layout)
    private View share_layout;
    @ViewInject(id = R.id.title_bar)
    private TitleBarLayout title_bar;

    private boolean isRequesting;
    private AsyncTask asyncTask;
    private InvatatinInfo invatatinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout is made visible with the collect option hidden, which leaves five
        // share targets.
        share_layout.setVisibility(View.VISIBLE);
        mCollectShareView.setVisibility(View.GONE);
        title_bar.setRightText(R.string.invite_record);
        title_bar.getRightTextView().setOnClickListener(this);

        mWeiChatFriendShareView.setOnClickListener(this);
        mWeiChatCircleShareView.setOnClickListener(this);
        mQQShareView.setOnClickListener(this);
        mQQZomeShareView.setOnClickListener(this);
        mSinaShareView.setOnClickListener(this);
        mCollectShareView.setOnClickListener(this);
        // The invitation code is read here only for the debug log.
        String invicode = UserAccountManager.getUser().myInvicode;
        Log.d("InviteActivity06-01 06:56:15.692  16363-16363/com.fenremex.master D/InviteActivity\ufe55 invicode=12CD3V\n", "invicode=" + invicode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_invite;
    }

    @Override
    public void onClick(View v) {
        // Each share tile's id maps to the type number, 1 to 5, that share switches on.
        switch (v.getId()) {
            case R.id.layout_share_weichat_friend:
                doShare(1);
                break;
            case R.id.layout_share_weichat_circle:
                doShare(2);
                break;
            case R.id.layout_share_qq:
                doShare(3);
                break;
            case R.id.layout_share_qq_zome:
                doShare(4);
                break;
            case R.id.layout_share_sina:
                doShare(5);
                break;
        }
        // The title-bar text view is checked separately because its id is not one of the switch
        // cases.
        if (v == title_bar.getRightTextView()) {
            //邀请徒弟
            InviteListActivity.start(this);
        }

    }

    private void doShare(final int type) {
        // Uses the cached info when present. When a fetch is already running and nothing is
        // cached, the tap is silently dropped.
        if (invatatinInfo != null) {
            share(type, invatatinInfo);
        } else if (!isRequesting) {
            isRequesting = true;
            asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, InvatatinInfo>() {
                @Override
                protected void onPreExecuteSafely() throws Exception {
                    showLoadingDialog("正在拉取信息...");
                }

                @Override
                protected InvatatinInfo doInBackgroundSafely(Void... params) throws Exception {
                    return ApiAction.getInvatationInfo();
                }

                @Override
                protected void onPostExecuteSafely(InvatatinInfo invatatinInfo, Exception e) throws Exception {
                    dismissLoadingDialog();
                    isRequesting = false;
                    // Info is cached only when the code is SUCCESS and data is non-null, so share
                    // never reads null data. A failure is not cached, so the next tap fetches
                    // again.
                    if (invatatinInfo != null && "SUCCESS".equals(invatatinInfo.code) && invatatinInfo.data != null) {
                        // Assigns the outer field explicitly because the callback parameter
                        // shadows it.
                        InviteActivity.this.invatatinInfo = invatatinInfo;
                        share(type, invatatinInfo);
                    } else {
                        showToast(invatatinInfo != null ? invatatinInfo.msg : getString(R.string.net_error));
                    }
                }
            }.execute();

        }


    }

    private void share(int type, final InvatatinInfo invatatinInfo) {
        switch (type) {
            case 1:
                ShareUtil.shareWeiChat(invatatinInfo.data.content, invatatinInfo.data.logo, invatatinInfo.data.url);
                break;
            case 2:
                ShareUtil.shareWeiChatCircle(invatatinInfo.data.content, invatatinInfo.data.logo, invatatinInfo.data.url);
                break;
            case 3:
                ShareUtil.shareQQFriend(invatatinInfo.data.content, invatatinInfo.data.logo, invatatinInfo.data.url);
                break;
            case 4:
                ShareUtil.shareQQZone(invatatinInfo.data.content, invatatinInfo.data.logo, invatatinInfo.data.url);
                break;
            case 5:
                // The Sina share receives the content and url joined by one space, e.g. "Join me"
                // becomes "Join me " followed by the url, along with the logo.
                ShareUtil.shareSina(invatatinInfo.data.content + " " + invatatinInfo.data.url, invatatinInfo.data.logo);
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still running so its callback does not touch a destroyed activity.
        cancelTask(asyncTask);
    }

    public static void start(Activity ctx) {
        Intent mIntent = new Intent(ctx, InviteActivity.class);
        ctx.startActivity(mIntent);
    }

}
