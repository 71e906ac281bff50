/*
 * Settings screen for changing the password, showing and clearing the cache, showing version
 * status, toggling push messages and logging out. The push choice is stored through SPUtil under
 * IS_ABLE_PUSH and applied to PushAgent. The cache, version and logout rows only get click
 * listeners when they have something to do, so otherwise their taps do nothing. The activity is on
 * the global event bus from onCreate to onDestroy, and each NewVersionEvent redraws the version
 * row. Logout and cache clearing run in background tasks, each guarded by its own flag against
 * starting twice.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.SimpleSafeTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.event.NewVersionEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.FileUtils;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.activity_setting_change_password)
	private View mChangPasswordView;

	@ViewInject(id = R.id.activity_setting_clear_cache)
	private View mClearCacheView;

	@ViewInject(id = R.id.activity_setting_check_version)
	private View mVersionCheckView;

	@ViewInject(id = R.id.activity_setting_message_tip)
	private View mMessageSettingView;

	@ViewInject(id = R.id.activity_setting__cache_tv)
	private TextView mCacheTv;

	@ViewInject(id = R.id.activity_setting_vsersion_tip_tv)
	private TextView mVersionTipTv;

	@ViewInject(id = R.id.activity_setting_vsersion_tip_iv)
	private ImageView mVersionTipIv;

	@ViewInject(id = R.id.activity_setting__message_cb)
	private CheckBox mMessageTipCb;

	@ViewInject(id = R.id.activitty_setting_loginout_btn)
	private Button mLoginOutBtn;
	
	/**
	 * True while the cache folder is being deleted, so repeated taps start only one task.
	 */
	private boolean isClearing;
	
	/**
	 * True while the logout request runs; reset in onPostExecuteSafely.
	 */
	private boolean isLogouting;
	
	/**
	 * Preference key for the push toggle; when nothing is stored yet, push counts as enabled.
	 */
	public static final String IS_ABLE_PUSH = "IS_ABLE_PUSH";

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEvent();
		setCacheData();
		setVersionInfo();
		// Registration happens after the views are filled; onDestroy unregisters before super.
		EventBusManager.getInstance().getGlobaEventBus().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBusManager.getInstance().getGlobaEventBus().unregister(this);
		super.onDestroy();
	}

	private void setVersionInfo() {
		// With a newer version, the row shows an icon and "v" plus its versionName and opens the
		// update dialog on tap. Otherwise it shows the latest-version text and the click listener
		// is removed.
		if (VersionManager.getInstance().hasNewVersion(this)) {
			mVersionTipIv.setVisibility(View.VISIBLE);
			// Any exception from the version lookup is ignored, leaving the version text
			// unchanged.
			try {
				mVersionTipTv.setText("v"+VersionManager.getInstance().getVersionInfo().data.versionName);
			} catch (Exception ignore) {
			}
			mVersionCheckView.setOnClickListener(this);
		} else {
			mVersionTipIv.setVisibility(View.INVISIBLE);
			mVersionTipTv.setText(R.string.the_latest_version);
			mVersionCheckView.setOnClickListener(null);
		}
	}
	
	/**
	 * The event bus calls this method on the main thread for each NewVersionEvent, so the row can
	 * be redrawn directly.
	 */
	public void onEventMainThread(NewVersionEvent event){
		this.setVersionInfo();
	}

	private void initEvent() {
		mChangPasswordView.setOnClickListener(this);
		mMessageSettingView.setOnClickListener(this);
		// Logged-out users get no logout listener, and the button is hidden but keeps its layout
		// space.
		if (UserAccountManager.getInstance().isLogined()) {
			mLoginOutBtn.setOnClickListener(this);
		} else {
			mLoginOutBtn.setVisibility(View.INVISIBLE);
		}
		
		// The stored state is applied before the listener is attached, so opening the screen does
		// not re-enable or disable push.
		mMessageTipCb.setChecked((Boolean)SPUtil.get(IS_ABLE_PUSH, true));
		mMessageTipCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the choice first, then turns push delivery on or off through PushAgent.
				if(isChecked){
					SPUtil.put(IS_ABLE_PUSH, true);
					PushAgent.getInstance(BaseApplication.getInstance()).enable();
				}else{
					SPUtil.put(IS_ABLE_PUSH, false);
					PushAgent.getInstance(BaseApplication.getInstance()).disable();
				}
			}
		});
	}

	private void setCacheData() {
		getCacheData();
	}

	private void getCacheData() {
		// The same app cache folder is where ReviewsActivity writes camera photos.
		File file = new File(SystemUtility.getAppCachePath());
		// If the folder does not exist, no text is set and the row stays unclickable.
		if (file.exists()) {
			String cacheSize = null;
			try {
				long cache = FileUtils.getFolderSize(file);
				cacheSize = Formatter.formatFileSize(this, cache);
				// Only a non-empty cache makes the row clickable.
				if (cache > 0) {
					mClearCacheView.setOnClickListener(this);
				} else {
					mCacheTv.setText(R.string.no_cache);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCacheTv.setText(cacheSize);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_setting_change_password:
			if(UserAccountManager.getInstance().isLogined()){
				startActivity(getLaunchIntent(ChangePasswordActivity.class));
			}else{
				showToast(R.string.please_login);
			}
			break;
		case R.id.activity_setting_check_version:
			VersionManager.getInstance().showDialog(this);
			break;
		case R.id.activity_setting_message_tip:
			// Tapping the row flips the checkbox, which runs the same listener as tapping the box.
			if (mMessageTipCb.isChecked()) {
				mMessageTipCb.setChecked(false);
			} else {
				mMessageTipCb.setChecked(true);
			}
			break;
		case R.id.activity_setting_clear_cache:
			clearUserCache();
			break;
		case R.id.activitty_setting_loginout_btn:
			// Logout asks for confirmation first; button1 only closes the dialog and button2
			// starts the logout.
			if (UserAccountManager.getInstance().isLogined()) {
				final BaseDialog logoutDialog = new BaseDialog(this);
				logoutDialog.setTitle(R.string.tip);
				logoutDialog.setCanceledOnTouchOutside(true);
				logoutDialog.setMessage(getResources().getString(R.string.sure_logout));
				logoutDialog.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logoutDialog.dismiss();
					}

				});
				logoutDialog.setButton2(getResources().getString(R.string.loginout), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logoutDialog.dismiss();
						doLoginOut();
						// The "exit" analytics event is logged when the user confirms, before the
						// background logout finishes.
						MobclickAgent.onEvent(SettingActivity.this, "exit");
					}
				});
				logoutDialog.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 登出
	 */
	private void doLoginOut() {
		// A logout already in progress makes further confirmations return here.
		if(isLogouting){
			return;
		}
		
		isLogouting = true;
		showLoadingDialog("正在退出...");
		
		new AsyncTask<Void, Void, BaseResuInfo>() {
			@Override
			protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
				return ApiAction.doLogout();
			}

			@Override
			protected void onPostExecuteSafely(BaseResuInfo result, Exception e) throws Exception {
				super.onPostExecuteSafely(result, e);
				dismissLoadingDialog();
				isLogouting = false;
				if (result != null) {
					// On "SUCCESS" the logged-out state is saved, an empty UserInfo is posted to
					// the global bus and the screen closes. Other codes show the server's msg.
					if ("SUCCESS".equals(result.code)) {
						UserAccountManager.getInstance().saveLoginOutInfo();
						EventBusManager.getInstance().getGlobaEventBus().post(new UserInfo());
						finish();
					} else { // 失败提示
						showToast(result.msg);
					}
				} else { // 网络异常
					showToast(R.string.net_error);
				}
			}
		}.execute();
	}

	private void clearUserCache() {
		if(isClearing){
			return;
		}
		
		isClearing = true;
		// The whole cache folder is deleted off the main thread; the loading dialog opens in
		// onPreExecuteSafely, before the deletion runs.
		new SimpleSafeTask<Boolean>() {
			@Override
			protected Boolean doInBackgroundSafely() throws Exception {
				return FileUtils.deleteDirectory(SystemUtility.getAppCachePath());
			}

			@Override
			protected void onPreExecuteSafely() throws Exception {
				super.onPreExecuteSafely();
				showLoadingDialog("正在清理...");
			}

			@Override
			protected void onPostExecuteSafely(Boolean deleted, Exception e) throws Exception {
				dismissLoadingDialog();
				super.onPostExecuteSafely(deleted, e);
				isClearing = false;
				// After a successful delete the row is disabled and shows the no-cache text; a
				// failed delete leaves both unchanged, so the user can try again.
				if(deleted){
					mClearCacheView.setOnClickListener(null);
					mCacheTv.setText(R.string.no_cache);
				}
			}
		}.execute();
	}
}
