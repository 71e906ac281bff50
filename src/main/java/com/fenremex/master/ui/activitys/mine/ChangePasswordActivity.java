/*
 * Changes the account password. define reads the old, new and confirm fields and checks them in
 * turn. On an empty or mismatched field it shakes that field's parent, and when the checks pass it
 * calls doChage. doChage sends the request in the background behind a loading dialog, with
 * isChangeing keeping it to one request at a time. On success it shows a toast and finishes;
 * otherwise it shows the server message or a network error, and onDestroy cancels any running
 * task.
 */
package com.fenremex.master.ui.activitys.mine;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

/**
 * 改变密码；账户管理
 */
public class ChangePasswordActivity extends BaseActivity {


    @ViewInject(id = R.id.activity_change_phone_et)
    private EditText mOldPasswordET;
    @ViewInject(id = R.id.activity_change_code_et)
    private EditText mNewPasswordET;

    @ViewInject(id = R.id.activity_change_pwd_et)
    private EditText mConfirmPasswordET;

    private boolean isChangeing;

    private AsyncTask asyncTask;

    protected Animation shake;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_change__password;
    }

    /**
     * Only the first failing check reacts: with all fields filled and a confirm of "abc12" (5
     * characters) the six-character toast shows, while new "abcdef" and confirm "abcdeg" shake
     * both fields. Only the confirm length is tested, but since the two must then be equal, the
     * new password is also at least six characters.
     */
    public void define(View v) {
        final String oldPassword = mOldPasswordET.getText().toString().trim();
        final String newPwd = mNewPasswordET.getText().toString().trim();
        final String confirmPwd = mConfirmPasswordET.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            startAnimatoin(mOldPasswordET);
        } else if (TextUtils.isEmpty(newPwd)) {
            startAnimatoin(mNewPasswordET);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            startAnimatoin(mConfirmPasswordET);
        } else if (confirmPwd.length() < 6) {
            showToast(R.string.password_least_six);
        } else if (!newPwd.equals(confirmPwd)) {
            startAnimatoin(mConfirmPasswordET);
            startAnimatoin(mNewPasswordET);
            showToast(R.string.pwd_no_same);
        } else {
            //执行修改
            doChage(oldPassword, confirmPwd);

        }

    }

    private void doChage(final String oldPassword, final String newpwd) {
        // A repeated tap while a change is in flight is ignored.
        if (isChangeing) {
            return;
        }
        isChangeing = true;
        showLoadingDialog("正在修改...");
        asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {

            @Override
            protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
                // The API takes the new password first and the old one second.
                return ApiAction.setPassowrd(newpwd, oldPassword);
            }

            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                super.onPostExecuteSafely(baseResuInfo, e);
                isChangeing = false;
                dismissLoadingDialog();
                // A null result, such as a failed request, is reported as a network error and
                // leaves the screen open.
                if (baseResuInfo != null) {
                    if ("SUCCESS".equals(baseResuInfo.code)) {
                        showToast(R.string.change_success);
                        finish();
                    } else {
                        showToast(baseResuInfo.msg);
                    }
                } else {
                    showToast(R.string.net_error);
                }
            }
        }.execute();
    }


    /**
     * The shake animation is loaded once and reused. It plays on the field's parent view, not on
     * the EditText itself, and nothing plays when the parent is not a View.
     */
    protected void startAnimatoin(View view) {
        if (shake == null) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        }

        if (view.getParent() != null && view.getParent() instanceof View) {
            ((View) view.getParent()).startAnimation(shake);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(asyncTask);
    }
}
