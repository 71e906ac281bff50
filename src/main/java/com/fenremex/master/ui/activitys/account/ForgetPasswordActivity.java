/*
 * Resets a forgotten password in two steps: getCode asks the server to send a verification code to
 * the entered phone number, and define checks the phone, code and new password before doChage
 * submits them. After a code is sent, MyCount disables the code button for 60 seconds and shows
 * the seconds left, while isGeting blocks further code requests until it finishes. isRequseting
 * likewise blocks a second password submission while one runs. Empty fields are flagged by shaking
 * their parent view, and onDestroy cancels both requests and the timer.
 */
package com.fenremex.master.ui.activitys.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {
	protected Animation shake;
	private boolean isGeting;
	private boolean isRequseting;
	@ViewInject(id = R.id.activity_change_pwd_et)
	private EditText mNewPassword;
	@ViewInject(id = R.id.activity_change_phone_et)
	private EditText mPhoneNumberET;
	@ViewInject(id = R.id.activity_change_code_et)
	private EditText mCodeET;
	private MyCount myCount;
	@ViewInject(id = R.id.layout_register_getcode_btn)
	private Button mGetCodeBtn;
	private AsyncTask getCodeTask, changeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_forgot__password;
	}

	public void getCode(View view) {
		if (!isGeting) {
			final String mobile = mPhoneNumberET.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				startAnimatoin(mPhoneNumberET);
			} else {
				showLoadingDialog("正在获取验证码...");
				getCodeTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {

					@Override
					protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
						return ApiAction.getVerifyCode(mobile, 2);
					}

					@Override
					protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
						dismissLoadingDialog();
						if (baseResuInfo != null) {
							if ("SUCCESS".equals(baseResuInfo.code)) {
								if (myCount == null) {
									// The timer is created once and restarted on later sends,
									// giving a fresh 60,000 ms countdown with one tick per second.
									myCount = new MyCount(60 * 1000, 1000);
								}
								showToast(R.string.code_send_please_waite);
								myCount.start();
								// Set only after the server reports success, so the button can be
								// pressed again when the request fails.
								isGeting = true;
							} else {
								showToast(baseResuInfo.msg);
							}
						} else {
							showToast(R.string.net_error);
						}
					}
				}.execute(new Void[0]);
			}
		}
	}

	public void define(View view) {
		String mobile = mPhoneNumberET.getText().toString().trim();
		String code = mCodeET.getText().toString().trim();
		String pwd = mNewPassword.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			startAnimatoin(mPhoneNumberET);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			startAnimatoin(mCodeET);
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			startAnimatoin(mNewPassword);
			return;
		} else if (pwd.length() < 6) {
			showToast( R.string.password_least_six);
			return;
		}
		this.doChage(mobile, code, pwd);
	}

	private void doChage(final String mobile, final String code, final String pwd) {
		if (!isRequseting) {
			isRequseting = true;
			showLoadingDialog("正在提交...");
			changeTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {

				@Override
				protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
					// The password is passed before the code here, the reverse of doChage's own
					// parameter order.
					return ApiAction.doChagePwd(mobile, pwd, code);
				}

				@Override
				protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
					dismissLoadingDialog();
					isRequseting = false;
					if (baseResuInfo != null) {
						if ("SUCCESS".equals(baseResuInfo.code)) {
							showToast(R.string.reset_success);
							// Finishing is delayed 100 ms by posting on the code button's handler
							// instead of calling finish directly.
							mGetCodeBtn.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 100);
						} else {
							showToast(baseResuInfo.msg);
						}
					} else {
						showToast(R.string.net_error);
					}
				}
			}.execute(new Void[0]);
		}
	}

	private class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and clears isGeting so another code can be requested.
			mGetCodeBtn.setEnabled(true);
			isGeting = false;
			mGetCodeBtn.setText(R.string.get_security_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetCodeBtn.setEnabled(false);
			// Integer division drops the fraction: 45,300 ms left shows "45秒".
			mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ForgetPasswordActivity.this.cancelTask(getCodeTask);
		ForgetPasswordActivity.this.cancelTask(changeTask);
		if (myCount != null) {
			myCount.cancel();
		}
	}

	protected void startAnimatoin(View view) {
		if (shake == null) {
			shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		}
		// The shake plays on the field's parent rather than the field itself, and is skipped when
		// the parent is not a View.
		if (view.getParent() != null && view.getParent() instanceof View) {
			((View) view.getParent()).startAnimation(shake);
		}
	}

}
