/*
 * Phone-and-password sign-in screen. When it opens, it fills in the phone number from the cached
 * "userInfo" record, and the login button checks the input before showing a loading dialog.
 * doLogin sends the request through UserAccountManager off the main thread and passes the
 * LoginInfo to handlerLoginResult on the UI thread. That handler closes the dialog and, on a
 * SUCCESS code, caches the returned data under the same "userInfo" key and closes the screen. Two
 * more buttons open the forgot-password and registration screens.
 */
package com.fenremex.master.gui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.LoginInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 登入处理主界面
 *
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseMainActivity{

    @ViewById(R.id.uPhoneText)
    public EditText mPhoneText;

    @ViewById(R.id.uPassText)
    public EditText mPassText;

    private Dialog dialog;

    private CacheDataManager cacheDataManager;

    @AfterViews
    void init(){

        cacheDataManager = CacheDataManager.getInstance();

        getLoginUser();

        dialog = DialogUtil.createLoadingDialog(this);
    }

    /**
     * 获取保存的用户信息
     *
     */
    private void getLoginUser(){

        LoginInfo.LoginDetailInfo mUserInfo = (LoginInfo.LoginDetailInfo) cacheDataManager.getDataFile("userInfo");

        // Only a cached record with a non-empty mobile fills the field; focus then moves to the
        // password box so the user can type it straight away.
        if (mUserInfo != null && mUserInfo.getMobile() != null && !"".equals(mUserInfo.getMobile())){

            mPhoneText.setText(mUserInfo.getMobile());
            mPhoneText.clearFocus();
            mPassText.requestFocus();
        }
    }

    @Click(R.id.uLoginButton)
    void clickSumitUser(){

        // matches() must cover the whole input, so this accepts exactly 11 digits starting with
        // 13, 14, 15 or 18: 13812345678 passes, 17012345678 fails.
        String regularStr = "^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$";

        String phone_number = mPhoneText.getText().toString();
        String pass = mPassText.getText().toString();

        if (phone_number.equals("")){

            Util.showToast(this,"手机号码不能为空");

            return;
        }

        if (!phone_number.matches(regularStr)){

            Util.showToast(this,"手机号格式不正确");

            return;
        }

        if (pass.equals("")){

            Util.showToast(this,"密码不能为空");

            return;
        }

        //校验通过
        dialog.show();

        doLogin(mPhoneText.getText().toString(),mPassText.getText().toString(), "1");
    }

    /**
     * 登录处理
     *
     * @param phone
     * @param pass
     * @param type
     */
    @Background
    public void doLogin(String phone, String pass, String type){

        // Runs on a background thread; whatever LoginInfo comes back, including null, is handed to
        // the UI-thread handler.
        handlerLoginResult(UserAccountManager.getInstance().doLogin(phone, pass, type));
    }

    /**
     * 登入结果处理
     *
     * @param loginInfo
     */
    @UiThread
    void handlerLoginResult(LoginInfo loginInfo){

        if (isDestory) return;//页面关闭退出

        if (dialog.isShowing()){

            dialog.dismiss();
        }

        // Reset on every result that gets past the isDestory check, whether the login succeeded,
        // was rejected or returned null.
        UserAccountManager.getInstance().setLoginng(false);
        if (loginInfo == null){//登入失败

            Util.showToast(getApplicationContext(),"登录失败");
        }else {

            if (loginInfo.getCode().equals("SUCCESS")){// 登入成功

                // Stored under the key getLoginUser reads, so the next time this screen opens the
                // phone number is already filled in.
                cacheDataManager.saveDataFile("userInfo",loginInfo.getData());

                Util.showToast(getApplicationContext(),"登录成功");

                finish();
            }else {

                Util.showToast(getApplicationContext(),"登录失败，错误原因：" + loginInfo.getMsg());
            }
        }
    }

    @Click(R.id.forgetpass)
    void clickForgetPass(){

        ForgetPasswordActivity.start(this);
    }

    @Click(R.id.uRegisterButton)
    void clickRegister(){

        RegisterActivity.start(this);
    }

    public static void start(Context context) {

        Intent intent = new Intent();
        // Targets the AndroidAnnotations subclass LoginActivity_, which binds the views and runs
        // the threaded methods; NEW_TASK lets a non-Activity Context start it.
        intent.setClass(context, LoginActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
