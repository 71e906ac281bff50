/*
 * Registration page: validates the phone number, SMS code, password, nickname and agreement
 * checkbox, then registers through a background task. On success it saves and posts the account
 * info, remembers the number, finishes the host activity after 100 ms and sends analytics, as
 * login does. A separate task requests the SMS code; when the server accepts, a 60-second MyCount
 * countdown disables the get-code button and shows the remaining seconds. The agreement label
 * opens the agreement in a WebViewActivity, and onRecycler cancels both tasks and the countdown.
 */
package com.fenremex.master.ui.activitys.account.pager;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.StringUtil;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;

public class RegisterPager extends BasePager implements View.OnClickListener {
    @ViewInject(id = R.id.layout_register_phone_et)
    private EditText mPhoneNumber;
    @ViewInject(id = R.id.layout_register_code_et)
    private EditText mCodeEt;
    @ViewInject(id = R.id.layout_register_pwd_et)
    private EditText mPwdEt;
    @ViewInject(id = R.id.layout_register_nickname_et)
    private EditText mNicknameEt;
    @ViewInject(id = R.id.layout_register_getcode_btn)
    private Button mGetCodeBtn;
    @ViewInject(id = R.id.layout_register_define_btn)
    private Button mDefineBtn;
    @ViewInject(id = R.id.layout_invitation_code_et)
    private EditText mInvitationCodeEt;
    @ViewInject(id = R.id.layout_agree_tv)
    private TextView userAgreeTV;
    @ViewInject(id = R.id.layout_agree_cb)
    private CheckBox userAgreeCB;

    /**
     * Created on the first successful code send and restarted for later sends.
     */
    private MyCount myCount;
    private AsyncTask getCodeTask;
    /**
     * True from a successful code send until the countdown finishes; while it is true, new code
     * requests are refused.
     */
    private boolean isGeting;
    private AsyncTask registerTask;
    /**
     * Blocks repeat register taps while a request is in flight.
     */
    private boolean isRegistering;

    public RegisterPager(Login_RegisterActivity mActivity, View mRootView) {
        super(mActivity, mRootView);
        initEvent();
    }

    private void initEvent() {
        mGetCodeBtn.setOnClickListener(this);
        mDefineBtn.setOnClickListener(this);
        userAgreeTV.setOnClickListener(this);
    }

    private void define() {
        // Every field except the password is trimmed.
        String number = mPhoneNumber.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString();
        String nickname = mNicknameEt.getText().toString().trim();
        String invtationCode = mInvitationCodeEt.getText().toString().trim();
        // Checks run in order and stop at the first failure; for example, the password "12345"
        // passes the empty check but fails the length check, which shows a toast instead of a
        // shake. The invitation code is not checked and may be empty.
        if (TextUtils.isEmpty(number) || !StringUtil.isMobile(number)) {
            startAnimatoin(mPhoneNumber);
        } else if (TextUtils.isEmpty(code)) {
            startAnimatoin(mCodeEt);
        } else if (TextUtils.isEmpty(pwd)) {
            startAnimatoin(mPwdEt);
        } else if (pwd.length() < 6) {
            ToastUtil.showCustomToast(mActivity, R.string.password_least_six);
        } else if (TextUtils.isEmpty(nickname)) {
            startAnimatoin(mNicknameEt);
        } else if (!userAgreeCB.isChecked()) {
            ToastUtil.showCustomToast(mActivity, R.string.please_agree_user_agreement);
        } else {
            doRegister(number, code, pwd, nickname, invtationCode);
        }
    }

    /**
     * 注册
     */
    private void doRegister(final String phoneNunber, final String code, final String pwd, final String nickname, final String invtationCode) {
        // While isRegistering is true, taps do nothing.
        if (!isRegistering) {
            isRegistering = true;
            mActivity.showLoadingDialog("正在注册...");
            registerTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, UserInfo>() {

                @Override
                protected UserInfo doInBackgroundSafely(Void... voids) throws Exception {
                    return ApiAction.register(phoneNunber, pwd, nickname, code, invtationCode);
                }

                @Override
                protected void onPostExecuteSafely(UserInfo userInfo, Exception e) throws Exception {
                    // The flag and dialog are reset before the result is examined, so any
                    // completion allows a new attempt.
                    isRegistering = false;
                    mActivity.dismissLoadingDialog();
                    if (userInfo != null) {
                        if ("SUCCESS".equals(userInfo.code)) {
                            UserAccountManager.getInstance().doSaveLoginInfo(userInfo);
                            EventBusManager.getInstance().getGlobaEventBus().post(userInfo);
                            //显示提示信息
                            ToastUtil.showCustomToast(mActivity, R.string.regisger_success);
                            //记录本次手机号码
                            SPUtil.put("LAST_NUMBER", userInfo.data.mobile);
                            // Finishing is posted to the phone field with a 100 ms delay; the
                            // toast, saved number and analytics calls around it run right away.
                            mPhoneNumber.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                }
                            }, 100);
                            //联网
                            AnalyticsUtil.sent(AnalyticsUtil.pageReg(userInfo.data.mobile));
                            //友盟统计注册
                            MobclickAgent.onEvent(mActivity, "register");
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

    /**
     * 获取短信验证码
     */
    private void getCode() {
        final String number = mPhoneNumber.getText().toString().trim();
        if (!StringUtil.isMobile(number)) {
            startAnimatoin(mPhoneNumber);
        } else {
            // Refused while the countdown of an earlier successful send is running.
            if (!isGeting) {
                //显示loading
                mActivity.showLoadingDialog("正在获取验证码...");
                getCodeTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {
                    @Override
                    protected BaseResuInfo doInBackgroundSafely(Void... voids) throws Exception {
                        return ApiAction.getVerifyCode(number, 1);
                    }

                    @Override
                    protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                        mActivity.dismissLoadingDialog();
                        if (baseResuInfo != null) {
                            if ("SUCCESS".equals(baseResuInfo.code)) {
                                // The timer is built once with a 60,000 ms total and 1,000 ms
                                // ticks; start() on the existing instance runs the full 60 seconds
                                // again.
                                if (myCount == null) {
                                    myCount = new MyCount(60 * 1000, 1000);
                                }
                                myCount.start();
                                isGeting = true;
                                ToastUtil.showCustomToast(mActivity, R.string.code_send_please_waite);
                            } else if ("ACCOUNT_REGISTERED".equals(baseResuInfo.code)) {
                                ToastUtil.showCustomToast(mActivity, R.string.your_number_is_registered);
                            } else {
                                ToastUtil.showCustomToast(mActivity, baseResuInfo.msg);
                            }
                        } else {
                            ToastUtil.showCustomToast(mActivity, R.string.net_error);
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Countdown that drives the get-code button's enabled state and label, and clears isGeting
     * when it ends.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and clears isGeting, so getCode accepts requests again.
            mGetCodeBtn.setEnabled(true);
            isGeting = false;
            mGetCodeBtn.setText(R.string.get_security_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeBtn.setEnabled(false);
            // Integer division truncates; for example, 59,400 ms remaining shows "59秒".
            mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_register_getcode_btn:
                getCode();
                break;
            case R.id.layout_register_define_btn:
                define();
                break;
            case R.id.layout_agree_tv:
                Intent intent = mActivity.getLaunchIntent(WebViewActivity.class);
                // WebViewActivity reads the agreement address and title from the "Url" and "Title"
                // extras.
                intent.putExtra("Url", mActivity.getString(R.string.user_agreement_address));
                intent.putExtra("Title", mActivity.getString(R.string.user_agreement));
                mActivity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onRecycler() {
        mActivity = null;
        mRootView = null;
        // Each task is cancelled only if it exists and has not finished.
        if (getCodeTask != null && getCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCodeTask.cancel(true);
        }
        if (registerTask != null && registerTask.getStatus() != AsyncTask.Status.FINISHED) {
            registerTask.cancel(true);
        }
        // Cancelling the timer stops onTick and onFinish from updating mGetCodeBtn after the page
        // is recycled.
        if (myCount != null) {
            myCount.cancel();
        }
    }
}
