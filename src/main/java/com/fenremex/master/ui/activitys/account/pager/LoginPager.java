/*
 * Login page: prefills the phone field with the last saved number, validates the number and
 * password on confirm, and logs in through a background task. On SUCCESS it saves the account
 * info, posts it on the global event bus, remembers the number, finishes the host activity after
 * 100 ms, binds the push token and sends two analytics events. Register and forgot-password taps
 * hand off to the host activity or to another screen.
 */
package com.fenremex.master.ui.activitys.account.pager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UMMHandler;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.StringUtil;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.ForgetPasswordActivity;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;

public class LoginPager extends BasePager implements View.OnClickListener {
    @ViewInject(id = R.id.layout_login_phone_et)
    private EditText mPhoneNumberEt;
    @ViewInject(id = R.id.layout_login_pwd_et)
    private EditText mPwdEt;
    @ViewInject(id = R.id.layout_register_btn)
    private Button mRegisterBtn;
    @ViewInject(id = R.id.layout_login_define)
    private Button mDefineBtn;
    @ViewInject(id = R.id.layout_login_forget_pwd_tv)
    private TextView mForgetPwsTv;

    /**
     * Blocks repeat taps while a login is in flight; it is reset in onPostExecuteSafely.
     */
    private boolean isRequesting;
    private AsyncTask asyncTask;

    public LoginPager(Login_RegisterActivity mActivity, View mRootView) {
        super(mActivity, mRootView);
        initEvent();
    }

    private void initEvent() {
        mRegisterBtn.setOnClickListener(this);
        mDefineBtn.setOnClickListener(this);
        mForgetPwsTv.setOnClickListener(this);
        // "LAST_NUMBER" is also written by RegisterPager after a registration succeeds.
        String lastNumber = (String) SPUtil.get("LAST_NUMBER", "");
        if (!TextUtils.isEmpty(lastNumber)) {
            mPhoneNumberEt.setText(lastNumber);
        }
    }

    private void define() {
        // Only the number is trimmed; the password is sent as typed, as registration stores it.
        final String phoneNumnber = mPhoneNumberEt.getText().toString().trim();
        final String pwd = mPwdEt.getText().toString();
        // The number is checked first, so only one field shakes per tap; for example, an invalid
        // number with an empty password shakes only the number field.
        if (TextUtils.isEmpty(phoneNumnber) || !StringUtil.isMobile(phoneNumnber)) {
            //抖动动画
            startAnimatoin(mPhoneNumberEt);
        } else {
            if (TextUtils.isEmpty(pwd)) {
                //抖动动画
                startAnimatoin(mPwdEt);
            } else {
                //去登录
                doLogin(phoneNumnber, pwd);
            }
        }
    }

    /**
     * 去登录
     */
    private void doLogin(final String phoneNumnber, final String pwd) {
        // While isRequesting is true, taps do nothing.
        if (!isRequesting) {
            isRequesting = true;
            //显示loading
            mActivity.showLoadingDialog("正在登录...");
            asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, UserInfo>() {
                @Override
                protected UserInfo doInBackgroundSafely(Void... params) throws Exception {
                    return ApiAction.doLogin(phoneNumnber, pwd);
                }

                @Override
                protected void onPostExecuteSafely(UserInfo userInfo, Exception e) throws Exception {
                    super.onPostExecuteSafely(userInfo, e);
                    // The dialog is dismissed and the flag reset before the result is examined, so
                    // every completion allows a new attempt.
                    mActivity.dismissLoadingDialog();
                    isRequesting = false;
                    if (userInfo != null) {
                        if ("SUCCESS".equals(userInfo.code)) {
                            //保存用用户的登录信息
                            UserAccountManager.getInstance().doSaveLoginInfo(userInfo);
                            EventBusManager.getInstance().getGlobaEventBus().post(userInfo);
                            // Stores the mobile number returned by the server, not the typed text.
                            SPUtil.put("LAST_NUMBER", userInfo.data.mobile);
                            // Finishing is posted to the root view with a 100 ms delay; the calls
                            // below still run immediately in this callback.
                            mRootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                }
                            }, 100);
                            UMMHandler.bindToken(mActivity);
                            //联网发送统计登录事件
                            AnalyticsUtil.sent(AnalyticsUtil.login());
                            //友盟统计登录
                            MobclickAgent.onEvent(mActivity, "login");
                        } else {
                            ToastUtil.showCustomToast(mActivity, userInfo.msg);
                        }
                    } else {
                        ToastUtil.showCustomToast(mActivity, R.string.net_error);
                    }
                }
            }.execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_register_btn:
                mActivity.go2Register();
                break;
            case R.id.layout_login_define:
                define();
                break;
            case R.id.layout_login_forget_pwd_tv:
                mActivity.startActivity(new Intent(mActivity, ForgetPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onRecycler() {
        // Clears the page's references; a pending login task is cancelled, since its completion
        // callback dereferences mActivity.
        mActivity = null;
        mRootView = null;
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
    }
}
