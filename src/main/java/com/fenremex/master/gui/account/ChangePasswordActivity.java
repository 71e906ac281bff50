/*
 * Collects the old password, a new one and its confirmation, and checks them locally. The change
 * is then submitted on a background thread and the reply is handled on the UI thread. On success
 * it opens LoginActivity and finishes, so the user signs in again.
 */
package com.fenremex.master.gui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.net.ChangePasswordNet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseMainActivity {

	@ViewById(R.id.sumbitTextView)
	public TextView sumbitTextView;

	/** 原始密码 */
	@ViewById(R.id.oldpasswordEditText)
	public TextView oldpasswordEditText;

	/** 密码 */
	@ViewById(R.id.passwordEditText)
	public TextView passwordEditText;

	/** 确认密码 */
	@ViewById(R.id.realpasswordEditText)
	public TextView realpasswordEditText;

	private Dialog dialog;



	@AfterViews
	public void init() {
		dialog = DialogUtil.createLoadingDialog(this);
	}

	@Click(R.id.sumbitTextView)
	public void clickSubmitPassWord() {
		String oldPass = oldpasswordEditText.getText().toString();
		String pass = passwordEditText.getText().toString();
		String realPass = realpasswordEditText.getText().toString();

		// Each field must be non-empty and at least six characters long, checked in on-screen
		// order, and the two new entries must match. The first failing rule shows its toast and
		// stops. For example, old "abc123", new "secret1" and confirm "secret2" pass every length
		// check but fail the match.
		if (oldPass.equals("")) {
			Util.showToast(this, "原始密码不能为空");
		} else if (oldPass.length()<6) {
			Util.showToast(this, "原始密码不能少于六位");
		} else if (pass.equals("")) {
			Util.showToast(this, "新密码不能为空");
		} else if (pass.length()<6) {
			Util.showToast(this, "新密码不能少于六位");
		} else if (realPass.equals("")) {
			Util.showToast(this, "确认密码不能为空");
		} else if (realPass.length() <6) {
			Util.showToast(this, "确认密码不能少于六位");
		} else if (!pass.equals(realPass)) {
			Util.showToast(this, "密码输入不一致，请重新输入");
		} else {
			dialog.show();
			doSubmitPassword(oldPass, pass);
		}

	}

	@Background
	public void doSubmitPassword(String oldpwd, String newpwd) {
		// The Background annotation keeps the network call off the UI thread, and its result goes
		// to getSubmitPassResult unchanged.
		getSubmitPassResult(ChangePasswordNet.doSubmitNewPassword(oldpwd, newpwd));
	}

	@UiThread
	public void getSubmitPassResult(BaseResultInfo resultInfo) {

		// Skips the result if the screen was destroyed during the request.
		if (isDestory == true) {
			return;
		}

		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// A null result is reported as a network error; otherwise the code string decides between
		// failure, with the server message, and success.
		if (resultInfo == null) {
			Util.showToast(getApplicationContext(), "网络错误，请稍后再试");
		} else if (!resultInfo.getCode().equals("SUCCESS")) {
			Util.showToast(getApplicationContext(), "修改密码失败，错误原因：" + resultInfo.getMsg());
		} else {
			Util.showToast(getApplicationContext(), "修改密码成功");
			LoginActivity.start(this);
			finish();
		}
	}

	public static void start(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, ChangePasswordActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
