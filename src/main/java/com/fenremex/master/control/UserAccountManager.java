/*
 * Keeps the signed-in account in one eagerly created shared instance. It holds the LoginInfo in
 * memory and mirrors it through CacheDataManager as a login flag plus a cached account record.
 * Login and logout make their network call first and change cached state only when the result code
 * is "SUCCESS". A successful login also posts the info on the local login event bus. init loads
 * the cached record at startup, and getLoginInfo can still reload it lazily from the cache.
 */
package com.fenremex.master.control;

import android.content.Context;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.util.DLog;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.LoginInfo;
import com.fenremex.master.net.LoginNet;
import com.fenremex.master.net.LoginOutNet;
import com.fenremex.master.net.MasterHttpRequest;

public class UserAccountManager {
	private final static String TAG = "UserAccountManager";
	private Context mContext;
	private LoginInfo mLoginInfo;
	private CacheDataManager mcCacheDataManager = CacheDataManager.getInstance();
	private final static String KEY_LAST_LOGIN_ACCOUNT = "KEY_LAST_LOGIN_ACCOUNT";
	private final static String KEY_IS_LOGIN = "KEY_IS_LOGIN";
	private static UserAccountManager instance = new UserAccountManager();
	private LocalEventBusManager mLocalEventBusManager = LocalEventBusManager.getInstance();
	/**
	 * Set by callers while a login is in progress; a successful login save or logout resets it to
	 * false.
	 */
	private boolean isLoginng = false;

	public boolean isLoginng() {
		return isLoginng;
	}

	public void setLoginng(boolean isLoginng) {
		this.isLoginng = isLoginng;
	}

	public static UserAccountManager getInstance() {
		return instance;
	}

	public void init(Context mContext) {
		this.mContext = mContext;
		if (isLogined()) {
			mLoginInfo = getLoginInfo();
		}
	}

	public LoginInfo doLogin(String phoneNumber, String password, String type) {
		// A null or non-"SUCCESS" result leaves cached state untouched and is returned unchanged
		// for the caller to report.
		LoginInfo mInfo = LoginNet.doLogin(phoneNumber, password, type);

		if (mInfo != null) {
			if (mInfo.getCode().equals("SUCCESS")) {
				doSaveLoginInfo(mInfo);
			}
		}
		return mInfo;
	}
	
	public BaseResultInfo doLoginOut() {
		BaseResultInfo mBaseResultInfo = LoginOutNet.doLoginOut();

		if (mBaseResultInfo != null) {
			if (mBaseResultInfo.getCode().equals("SUCCESS")) {
				setLoginng(false);
				saveLoginOutInfo();
				// Drops the session id header so later requests through the default client no
				// longer carry it.
				MasterHttpRequest.getDefaultHttpRequest().getHeader().remove("sid");
			}
		}
		return mBaseResultInfo;
	}

	public void doSaveLoginInfo(LoginInfo mInfo) {
		setLoginng(false);
		saveLoginInfo(mInfo);
		mLocalEventBusManager.getLoginEventBus().post(mInfo);
	}

	public void saveLoginInfo(LoginInfo mInfo) {
		mLoginInfo = mInfo;
		// isLogined reads this flag, and the full record goes to the file cache under the same key
		// that getLoginInfo reads back.
		mcCacheDataManager.saveData(KEY_IS_LOGIN, true);
		mcCacheDataManager.saveDataFile(KEY_LAST_LOGIN_ACCOUNT, mInfo);
	}

	public void saveLoginOutInfo() {
		mLoginInfo = null;
		mcCacheDataManager.saveData(KEY_IS_LOGIN, false);
		mcCacheDataManager.deleteData(KEY_LAST_LOGIN_ACCOUNT);
		mcCacheDataManager.deleteDataFile(KEY_LAST_LOGIN_ACCOUNT);
		// Besides the account data, logout also clears the cached "buildId" entry.
		mcCacheDataManager.deleteData("buildId");
	}

	public boolean isLogined() {
		return mcCacheDataManager.getBoolData(KEY_IS_LOGIN, false);
	}

	public LoginInfo getLoginInfo() {
		if (mLoginInfo != null) {
			return mLoginInfo;
		} else {
			try {
				// Lazy reload from the file cache: a missing or unreadable entry is logged and the
				// method returns null.
				mLoginInfo = (LoginInfo) mcCacheDataManager.getDataFile(KEY_LAST_LOGIN_ACCOUNT);
			} catch (Exception mException) {
				DLog.v(TAG, "没有缓存数据");
			}
			return mLoginInfo;
		}
	}
}
