/*
 * Resets a password by phone. The user first asks for an SMS code, which starts a 60-second
 * countdown on the code button, then submits phone, code and new password. Both network calls run
 * on a background thread and report back on the UI thread, where a destroyed activity ignores the
 * result. A successful reset only shows a toast and closes the screen.
 */
package com.fenremex.master.gui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.base.util.DLog;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.net.ChecksendsmsNet;
import com.fenremex.master.net.SubmitNewPasswordNet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_pass)
public class ForgetPasswordActivity extends BaseMainActivity {
    @ViewById(R.id.back)
    public ImageView backImageView;
    @ViewById(R.id.uPhoneText)
    public EditText mPhonetText;
    @ViewById(R.id.uCodeText)
    public EditText mCodeText;
    @ViewById(R.id.uPassText)
    public EditText mPassText;

    @ViewById(R.id.validateButton)
    public Button mVelidateButton;

    @ViewById(R.id.submitText)
    public TextView mSubmitText;

    private Dialog dialog;

    /**
     * Read by the countdown handler: when true, the next tick restores the button at once instead
     * of counting on.
     */
    private boolean isNextStep = false;

    /**
     * Starting value of the countdown in seconds; each handler message carries the seconds left in
     * its what field.
     */
    private static final int COUNT_DOWN = 60;

    private Handler mHandler;

    private void initHandler() {
        // Each message shows msg.what seconds and schedules the next message one second later with
        // what minus one. At zero the label returns and the button is re-enabled. Starting from
        // 60, the button reads 60S, 59S and on to 1S, then resets about 60 seconds later.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (isNextStep) {
                        mVelidateButton.setText("获取验证码");
                        mVelidateButton.setEnabled(true);
                    } else {
                        if (msg.what > 0) {
                            mVelidateButton.setText(msg.what + "S");
                            sendEmptyMessageDelayed(msg.what - 1, 1000);
                        } else {
                            mVelidateButton.setText("获取验证码");
                            mVelidateButton.setEnabled(true);
                        }
                    }
                } catch (Exception mException) {
                    // Exceptions while updating the button are logged rather than thrown out of
                    // the message loop.
                    DLog.e(this.getClass().getSimpleName(), "exception =" + mException, mException);
                }
            }
        };
    }

    @AfterViews
    void init() {
        dialog = DialogUtil.createLoadingDialog(this);
        initHandler();
    }

    @Click(R.id.validateButton)
    void clickVerificationButton() {
        // The number must match this pattern before any request is made; sumbitNewPassword repeats
        // the same pattern.
        String phonePattern = "^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$";
        String phone = mPhonetText.getText().toString();
        if (phone.equals("")) {
            Util.showToast(this, "手机号码不能为空");
        } else if (!phone.matches(phonePattern)) {
            Util.showToast(this, "手机号格式不正确");
        } else {
            dialog.show();
            getVerification(mPhonetText.getText().toString(), "1");
        }
    }

    @Background
    void getVerification(String phoneNumber, String type) {
        getVerificationResult(ChecksendsmsNet.doCheckSendSms(phoneNumber, type, "2"));
    }

    @UiThread
    void getVerificationResult(BaseResultInfo info) {
        if (isDestory == true) {
            return;
        }
        dialog.dismiss();
        if (info == null) {
            Util.showToast(getApplicationContext(), "发送失败，请稍后再试");
        } else if (!info.getCode().equals("SUCCESS")) {
            Util.showToast(getApplicationContext(), "发送失败" + info.getMsg());
        } else {
            Util.showToast(getApplicationContext(), "发送成功，请查收短信");
            // The button stays disabled until the countdown reaches zero, so no second code can be
            // requested in the meantime.
            mVelidateButton.setEnabled(false);
            mHandler.sendEmptyMessage(COUNT_DOWN);
        }
    }

    @Click(R.id.submitText)
    void sumbitNewPassword() {
        String phonePattern = "^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$";
        String phone = mPhonetText.getText().toString();
        // Checks run in order: phone present, phone format, password present, code present, then a
        // password of at least six characters. Only the first failure is reported.
        if (phone.equals("")) {
            Util.showToast(this, "手机号码不能为空");
        } else if (!phone.matches(phonePattern)) {
            Util.showToast(this, "手机号格式不正确");
        } else if (mPassText.getText().toString().equals("")) {
            Util.showToast(this, "密码不能为空");
        } else if (mCodeText.getText().toString().equals("")) {
            Util.showToast(this, "验证码不能为空");
        } else if (mPassText.getText().toString().length() < 6) {
            Util.showToast(this, "密码不能少于六位");
        } else {
            dialog.show();
            doSubmit(mPhonetText.getText().toString(), mCodeText.getText().toString(), mPassText.getText().toString(),
                    "1");
        }
    }

    @Background
    void doSubmit(String phoneNumber, String verifyCode, String password, String type) {
        // Runs off the UI thread; the server result, null included, goes to getSubmitResult.
        getSubmitResult(SubmitNewPasswordNet.doSubmitNewPassword(phoneNumber, verifyCode, password,
                type));
    }

    @UiThread
    void getSubmitResult(BaseResultInfo mBaseResultInfo) {

        // Ignores results that arrive after the activity is destroyed.
        if (isDestory == true) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (mBaseResultInfo == null) {
            Util.showToast(getApplicationContext(), "网络错误，请稍后再试");
        } else if (!mBaseResultInfo.getCode().equals("SUCCESS")) {
            Util.showToast(getApplicationContext(), "修改密码失败，错误原因：" + mBaseResultInfo.getMsg());
        } else {
            Util.showToast(getApplicationContext(), "修改密码成功");
            // Unlike a password change, no login screen is opened; the activity just closes.
            finish();
        }
    }

    public static void start(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForgetPasswordActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
