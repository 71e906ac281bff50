/*
 * Asks a logged-in user to confirm a decoration request, sends it, toasts the outcome and closes.
 * onStart checks login, builds a loading dialog and queues the confirm dialog on the UI thread.
 * Confirming shows the loading dialog and hands off to doLookDecorate on a background thread. Its
 * result comes back to getLookDecorate on the UI thread, which closes the screen. Cancel closes
 * the screen without sending a request. The dialog field is both the loading dialog and the marker
 * that the confirm dialog was already shown.
 */
package com.fenremex.master.gui.decorate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.base.view.MyDialog;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.account.LoginActivity;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.OrderInfo;
import com.fenremex.master.net.LookDecorateNet;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class DecorateActivity extends BaseMainActivity {
    private UserAccountManager mAccountManager;
    private Dialog dialog;

    @Extra("OrderInfo")
    public OrderInfo mOrderInfo;

    @Override
    protected void onStart() {
        super.onStart();
        mAccountManager = UserAccountManager.getInstance();
        if (mAccountManager.isLogined()) {
            // Only the first start while logged in asks; coming back to this screen keeps the open dialogs.
            if (dialog == null) {
                dialog = DialogUtil.createLoadingDialog(this);
                createDecorateDialog(mOrderInfo);
            }
        } else {
            // Without a login this screen stays open behind the login screen. onStart runs again
            // on return and shows the dialogs then.
            Util.showToast(DecorateActivity.this, "您还未登陆，请先登陆");
            LoginActivity.start(DecorateActivity.this);
        }

    }

    @UiThread(delay = 10)
    public void createDecorateDialog(final OrderInfo order) {
        final MyDialog myDialog = new MyDialog(DecorateActivity.this);
        myDialog.setTitleText("装修");
        myDialog.setCancelable(false);
        // A null order, as the main screen's need button passes, gets the general service text. A
        // given order gets the free measuring text.
        if (order == null) {
            myDialog.setContentText("感谢您申请我们的装修服务。点击确定，装修师傅网客服将会和您联系");
        } else {
            myDialog.setContentText("感谢您挑选我们的装修队长为您免费量房。点击确定，装修队长将会和您联系确定量房时间");
        }
        myDialog.setOk("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                doLookDecorate(order);
            }
        });
        myDialog.setCancel("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                DecorateActivity.this.finish();
            }
        });
        myDialog.show();
    }

    @Background
    void doLookDecorate(OrderInfo order) {
        // 网络请求数据
        getLookDecorate(LookDecorateNet.doLookDecorate(order));
    }

    @UiThread
    void getLookDecorate(BaseResultInfo result) {
        // isDestory skips all view work when the screen was destroyed while the request ran.
        // setLoginng(false) runs on every delivered result, before the code is checked.
        if (!isDestory) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            UserAccountManager.getInstance().setLoginng(false);
            if (result == null) {
                Util.showToast(getApplicationContext(), "申请装修失败");
            } else if (result.getCode().equals("SUCCESS")) {
                Util.showToast(getApplicationContext(), "申请装修成功");
            } else {
                Util.showToast(getApplicationContext(), "申请装修失败，错误原因：" + result.getMsg());
            }
            DecorateActivity.this.finish();
        }
    }

    @SuppressWarnings("static-access")
    public static void start(Context mContext, OrderInfo orderInfo) {
        if (!UserAccountManager.getInstance().isLogined()) {
            LoginActivity.start(mContext);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, DecorateActivity_.class);
            intent.putExtra("OrderInfo", orderInfo);
            mContext.startActivity(intent);
        }

    }

}
