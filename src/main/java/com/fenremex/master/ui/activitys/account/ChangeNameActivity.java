/*
 * Lets the signed-in user edit their name: the field starts with the stored name, and the title
 * bar's right text turns the main colour whenever the text differs from it. Tapping that text
 * trims the input, rejects empty or unchanged names, and sends the change in the background, with
 * isUpdataing blocking a second request. On success the name is saved, the updated user info is
 * posted on the global event bus and the activity closes. Every exit goes through doBack.
 */
package com.fenremex.master.ui.activitys.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UpdataUserDataInfo;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;

/**
 * 
 * 修改用户名
 * 
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.activity_name_title_bar)
	public TitleBarLayout titleBarLayout;

	@ViewInject(id = R.id.activity_change_name_edit)
	public EditText name_edit;

	private String oldName;
	private boolean isUpdataing;
	private boolean isUserDataChange;
	private AsyncTask asyncTask;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_change_name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a stored user whose name is not null, since its length is read next to put the
		// cursor at the end.
		this.oldName = UserAccountManager.getInstance().getUserInfo().data.name;
		this.name_edit.setText(oldName);
		this.name_edit.setSelection(oldName.length());
		this.titleBarLayout.getRightTextView().setTextColor(getResources().getColor(R.color.hint_text_color));
		initEvent();
	}

	private void initEvent() {
		name_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					// Compares the raw text, while updataName compares the trimmed one, so a name
					// with only trailing spaces added lights up the button but sends nothing.
					if (!s.toString().equals(oldName)) {
						titleBarLayout.getRightTextView().setTextColor(getResources().getColor(R.color.main_color));
					} else {
						titleBarLayout.getRightTextView().setTextColor(getResources().getColor(R.color.hint_text_color));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.titleBarLayout.getRightTextView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updataName();
			}
		});
		this.titleBarLayout.setBackOnClick(this);
	}

	private void updataName() {
		if (!isUpdataing) {
			final String name = name_edit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.please_input_nickname);
				return;
			}
			if (oldName.equals(name)) {
				return;
			}
			// Set before the request starts and cleared in onPostExecuteSafely whatever the
			// outcome, so a failed attempt can be retried.
			isUpdataing = true;

			asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, UpdataUserDataInfo>() {

				@Override
				protected UpdataUserDataInfo doInBackgroundSafely(Void... params) throws Exception {
					return ApiAction.changeName(name);
				}

				@Override
				protected void onPostExecuteSafely(UpdataUserDataInfo baseResuInfo, Exception e) throws Exception {
					super.onPostExecuteSafely(baseResuInfo, e);
					isUpdataing = false;
					if (baseResuInfo != null) {
						if ("SUCCESS".equals(baseResuInfo.code)) {
							UserAccountManager.getInstance().saveUsername(name);
							// Updating oldName makes doBack return the new name and turns a repeat
							// submission of the same name into a no-op.
							oldName = name;
							isUserDataChange = true;
							EventBusManager.getInstance().getGlobaEventBus().post(UserAccountManager.getInstance().getUserInfo());
							doBack();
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

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the running name request, if any, when the screen goes away.
		cancelTask(asyncTask);
	}

	@Override
	public void onClick(View v) {
		doBack();
	}

	private void doBack() {
		if (isUserDataChange) {
			Intent i = new Intent();
			// Callers read the saved name from the "NAME" extra; without a successful change the
			// activity finishes with no result set.
			i.putExtra("NAME", this.oldName);
			setResult(RESULT_OK, i);
			finish();
		} else {
			finish();
		}
	}

}
