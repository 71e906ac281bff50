/*
 * Registration screen in two stages that share one loading dialog and the isNextStep flag. The
 * validate button checks the phone number and requests an SMS code in the background. On success
 * the button disables itself and a one-second countdown driven by mHandler begins. The submit
 * button checks all four fields, sets isNextStep and sends the registration in the background. On
 * a SUCCESS reply the account data is cached, saved through UserAccountManager and posted on the
 * login event bus; then the main tab screen opens and this one closes.
 */
package com.fenremex.master.gui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.util.DLog;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.LoginInfo;
import com.fenremex.master.net.ChecksendsmsNet;
import com.fenremex.master.net.RegisterNet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 注册主页面

 */
@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseMainActivity {

    //获取验证码，倒计时60s
    private static final int COUNT_DOWN = 60;

    @ViewById(R.id.uNickNameText)
    public EditText mNickNameText;

    @ViewById(R.id.uPhoneText)
    public EditText mPhoneText;

    @ViewById(R.id.uCodeText)
    public EditText mCodeText;

    @ViewById(R.id.uPassText)
    public EditText mPassText;

    /**
     * With no id given, AndroidAnnotations binds the view whose id matches the field name, the
     * same R.id.validateButton the click handler uses.
     */
    @ViewById
    public Button validateButton;

    private Dialog dialog;

    private Handler mHandler;

    /**
     * Set once a registration is submitted and never cleared in this class; while it is true, the
     * next countdown tick restores the button and ends the countdown.
     */
    private boolean isNextStep = false;

    @AfterViews
    void init(){

        dialog = DialogUtil.createLoadingDialog(this);

        initHandler();
    }


    private void initHandler() {

        // Created in init on the main thread, so this Handler's messages, and the button changes
        // they make, run on the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                try {

                    if (isNextStep) {

                        validateButton.setText("获取验证码");
                        validateButton.setEnabled(true);
                    } else {

                        // msg.what carries the seconds left: 60 shows "60S" and schedules 59 one
                        // second later, down to 1 showing "1S". The 0 message then re-enables the
                        // button, about 60 seconds after the code was sent. No further message is
                        // queued at 0, which ends the chain.
                        if (msg.what > 0) {

                            validateButton.setText(msg.what + "S");
                            sendEmptyMessageDelayed(msg.what - 1, 1000);
                        } else {

                            validateButton.setText("获取验证码");
                            validateButton.setEnabled(true);
                        }
                    }

                } catch (Exception e) {

                    DLog.e(getClass().getSimpleName(), "exception =" + e, e);
                }
            }
        };
    }

    //获取短信验证码
    @Click(R.id.validateButton)
    void clickValidate(){

        // Same whole-string rule as the login screen: 11 digits beginning with 13, 14, 15 or 18.
        String regularStr = "^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$";
        String phone_number = mPhoneText.getText().toString();

        if (phone_number.equals("")){

            Util.showToast(this,"手机号不能为空");

            return;
        }

        if (!phone_number.matches(regularStr)){

            Util.showToast(this,"手机号格式不正确");

            return;
        }

        // 都通过进行提交
        dialog.show();
        getVerification(phone_number,"1");
    }

    /**
     * 获取验证码结果
     *
     * @param phoneNumber
     * @param type
     */
    @Background
    void getVerification(String phoneNumber,String type){

        // Passes the chosen type plus a fixed "1" as the third argument; a null result is reported
        // by the UI-thread handler as a failed send.
        getVerificationResult(ChecksendsmsNet.doCheckSendSms(phoneNumber,type,"1"));
    }

    @UiThread
    void getVerificationResult(BaseResultInfo mInfo){

        if (isDestory) return;

        dialog.dismiss();
        if (mInfo == null){

            Util.showToast(getApplicationContext(),"发送失败，请稍后再试");
        }else {

            // Accepts any code ending in SUCCESS, whereas the login and registration results must
            // equal it exactly.
            if (mInfo.getCode().endsWith("SUCCESS")) {// 成功

                Util.showToast(getApplicationContext(), "发送成功，请查收短信");

                validateButton.setEnabled(false);
                // Starts the countdown with COUNT_DOWN as the first message's seconds value; the
                // button stays disabled until the handler reaches 0 or finds isNextStep set.
                mHandler.sendEmptyMessage(COUNT_DOWN);
            } else {

                Util.showToast(getApplicationContext(), "发送失败" + mInfo.getMsg());
            }
        }
    }

    /**
     * 注册处理
     */
    @Click(R.id.uLoginButton)
    void clickSumitUser(){
        //校验
        String regularStr = "^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$";

        String phone_number = mPhoneText.getText().toString();
        String code = mCodeText.getText().toString();
        String pass = mPassText.getText().toString();
        String nickName = mNickNameText.getText().toString();

        if (phone_number.equals("")){

            Util.showToast(this,"手机号不能为空");

            return;
        }

        if (!phone_number.matches(regularStr)){

            Util.showToast(this,"手机号格式不正确");

            return;
        }

        if (code.equals("")){

            Util.showToast(this,"验证码不能为空");

            return;
        }

        if (pass.equals("")){

            Util.showToast(this,"密码不能为空");

            return;
        }

        // The checks run in order and the first failure stops the submit: a valid phone and code
        // with password "abc12" (5 characters) is rejected here before the nickname is checked.
        if (pass.length() < 6){

            Util.showToast(this,"密码长度不能少于6位");

            return;
        }

        if (nickName.equals("")){

            Util.showToast(this,"昵称不能为空");

            return;
        }

        // From here the submit is committed: the dialog shows and isNextStep is raised, so a
        // running SMS countdown stops at its next tick even if registration later fails.
        dialog.show();
        // 都通过提交注册信息
        isNextStep = true;
        doRegister(nickName,phone_number,pass,"1",code);
    }

    /**
     * 注册处理
     *
     * @param nickName
     * @param phoneNumber
     * @param password
     * @param usertype
     * @param verifyCode
     */
    @Background
    void doRegister(String nickName, String phoneNumber, String password, String usertype, String verifyCode){

        // RegisterNet takes the user type second, so the arguments are reordered here rather than
        // passed in this method's order.
        getRegisterResult(RegisterNet.doRegister(nickName,usertype,phoneNumber,password,verifyCode));
    }

    @UiThread
    void getRegisterResult(LoginInfo loginInfo){

        if (isDestory) return;

        if (dialog.isShowing()){

            dialog.dismiss();
        }
        if (loginInfo == null){

            Util.showToast(getApplicationContext(),"网络异常，注册失败");
        }else {

            if (loginInfo.getCode().equals("SUCCESS")){

                Util.showToast(getApplicationContext(),"注册成功");

                // The order here is: cache the data under "userInfo" for the login screen's
                // prefill, save the full LoginInfo, notify login-bus subscribers, then open the
                // main tabs and close this screen.
                CacheDataManager.getInstance().saveDataFile("userInfo",loginInfo.getData());
                UserAccountManager.getInstance().saveLoginInfo(loginInfo);
                LocalEventBusManager.getInstance().getLoginEventBus().post(loginInfo);
                MainTabActivity.start(this);
                finish();
            }else {

                Util.showToast(getApplicationContext(),"注册失败，错误原因：" + loginInfo.getMsg());
            }
        }
    }

    /** 启动方法 **/
    public static void start(Context context) {

        Intent intent = new Intent();
        // Like the login screen, it uses the RegisterActivity_ subclass and NEW_TASK so that any
        // Context can launch it.
        intent.setClass(context, RegisterActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
