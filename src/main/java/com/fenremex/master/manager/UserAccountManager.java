/*
 * Keeps login state in three places: a boolean flag in preferences, the last UserInfo serialized
 * in the internal cache, and an in-memory copy in mUserInfo that getUserInfo loads lazily.
 * doSaveLoginInfo writes all three and saveLoginOutInfo clears them. The static getSid and getUser
 * read through getUserInfo.
 */
package com.fenremex.master.manager;

import android.content.Context;

import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.Log;

/**
 * 登录管理类
 */
public class UserAccountManager {
    /**
     * 缓存登陆信息
     */
    private static final String KEY_IS_LOGIN = "KEY_IS_LOGIN";
    private static final String KEY_LAST_LOGIN_ACCOUNT = "KEY_LAST_LOGIN_ACCOUNT";
    public static final String LAST_NUMBER = "LAST_NUMBER";

    private Context mContext;
    /**
     * Callers set this during a login attempt, and doSaveLoginInfo resets it to false.
     */
    private boolean isLoginng = false;

    private static UserAccountManager instance = new UserAccountManager();
    private UserInfo mUserInfo;

    public static UserAccountManager getInstance() {
        return instance;
    }

    private UserAccountManager() {
    }

    /**
     * Loads the cached user only when the login flag is set.
     */
    public void init(Context context) {
        this.mContext = context;
        if (isLogined()) {
            mUserInfo = getUserInfo();
        }
    }

    public BaseResuInfo doLoginOut() {
        return null;
    }

    public boolean isLoginng() {
        return isLoginng;
    }

    public void setLoginng(boolean loginng) {
        isLoginng = loginng;
    }

    public void doSaveLoginInfo(UserInfo response) {
        isLoginng = false;
        mUserInfo = response;
        SPUtil.put(KEY_IS_LOGIN, true);
        CacheManager.getInstance().saveSerializableInternal(KEY_LAST_LOGIN_ACCOUNT, response);
    }

    public void saveLoginOutInfo() {
        mUserInfo = null;
        SPUtil.put(KEY_IS_LOGIN, false);
        CacheManager.getInstance().romoveSerializableInternal(KEY_LAST_LOGIN_ACCOUNT);
    }

    public boolean isLogined() {
        return (boolean) SPUtil.get(KEY_IS_LOGIN, false);
    }

    /**
     * Returns the memory copy first, then the cached one. If the cache read throws, the data is
     * treated as lost: the login flag is reset to false and null is returned.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        } else {
            try {
                mUserInfo = (UserInfo) CacheManager.getInstance().getSerializableInternal
                        (KEY_LAST_LOGIN_ACCOUNT);
                return mUserInfo;
            } catch (Exception e) {
                Log.v(this, "没有缓存数据");
                SPUtil.put(KEY_IS_LOGIN, false);
                return null;
            }
        }
    }

    public static String getSid() {
        UserInfo info = UserAccountManager.getInstance().getUserInfo();
        return info != null && info.data != null ? info.data.sid : null;
    }

    public static UserInfo.User getUser() {
        UserInfo info = UserAccountManager.getInstance().getUserInfo();
        return info != null ? info.data : null;
    }

    /**
     * Requires a loaded user with non-null data, because both are dereferenced directly. The
     * change is persisted through doSaveLoginInfo, which also clears isLoginng.
     */
    public void saveUserHeadIcon(String headIcon) {
        getUserInfo().data.headImg = headIcon;
        doSaveLoginInfo(getUserInfo());
    }

    public void saveUsername(String realName) {
        getUserInfo().data.name = realName;
        doSaveLoginInfo(getUserInfo());
    }
}
