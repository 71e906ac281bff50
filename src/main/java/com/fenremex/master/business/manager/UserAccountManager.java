/*
 * Keeps the signed-in user's info in three places: a memory field, a login flag in preferences and
 * a serialized cache entry. doSaveLoginInfo writes all three, and saveLoginOutInfo clears all
 * three. getUserInfo reads memory first and falls back to the cache entry, then refills memory.
 * init must be called with a Context before first use, and it loads the cached user only when the
 * flag says logged in. The static getSid and getUser helpers go through the single instance.
 */
package com.fenremex.master.business.manager;

import android.content.Context;

import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SPUtil;

/**
 * 用户数据管理
 */
public class UserAccountManager
{
    private Context mContext;
    public static final String LAST_NUMBER = "LAST_NUMBER";
    private static final String KEY_IS_LOGIN = "KEY_IS_LOGIN";
    private static final String KEY_LAST_LOGIN_ACCOUNT = "KEY_LAST_LOGIN_ACCOUNT";
    private UserInfo mUserInfo;// 用户信息
    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static UserAccountManager instance = new UserAccountManager();
    private boolean isLoginng = false;//是否正在登录中

    public static UserAccountManager getInstance ()
    {
        return instance;
    }

    private UserAccountManager ()
    {
    }

    public void init (Context context)
    {
        mContext = context;
        // The cache is read only when the flag is set, so an entry left behind after logout is not
        // loaded here.
        if (isLogined())
        {
            mUserInfo = getUserInfo();
        }
    }

    public BaseResuInfo doLoginOut ()
    {
        return null;
    }

    public boolean isLoginng ()
    {
        return isLoginng;
    }

    public void setLoginng (boolean loginng)
    {
        isLoginng = loginng;
    }

    public void doSaveLoginInfo (UserInfo receLoginInfo)
    {
        // Clears the in-progress flag first, so a finished login is no longer reported as logging
        // in.
        setLoginng(false);
        mUserInfo = receLoginInfo;
        SPUtil.put(KEY_IS_LOGIN, true);
        CacheManager.getInstance().saveSerializableInternal(KEY_LAST_LOGIN_ACCOUNT, receLoginInfo);
    }

    public void saveLoginOutInfo ()
    {
        mUserInfo = null;
        SPUtil.put(KEY_IS_LOGIN, false);
        CacheManager.getInstance().romoveSerializableInternal(KEY_LAST_LOGIN_ACCOUNT);
    }

    public boolean isLogined ()
    {
        // Defaults to false when the key was never written, for example on first launch.
        return (boolean) SPUtil.get(KEY_IS_LOGIN, false);
    }

    /**
     * 获取登陆缓存，先从内存中取出缓存，如果内存缓存失败则用磁盘缓存
     *
     * @return
     */
    public UserInfo getUserInfo ()
    {
        UserInfo userInfo = null;
        if (mUserInfo != null)
        {
            userInfo = mUserInfo;
        } else
        {
            try
            {
                // If reading or casting throws, the catch sets the flag to false, so isLogined
                // reports logged out afterwards.
                userInfo = (UserInfo) CacheManager.getInstance().getSerializableInternal(KEY_LAST_LOGIN_ACCOUNT);
                mUserInfo = userInfo;
            } catch (Exception e)
            {
                Log.v(this, "没有缓存数据");
                SPUtil.put(KEY_IS_LOGIN, false);
            }
        }
        return userInfo;
    }

    public static String getSid ()
    {
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
        // Returns null when no user is stored or when its data part is missing.
        return userInfo != null && userInfo.data != null ? userInfo.data.sid : null;
    }

    public static UserInfo.User getUser ()
    {
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
        return userInfo != null ? userInfo.data : null;
    }

    public void saveUserHeadIcon (String headIcon)
    {
        UserInfo userInfo = getUserInfo();
        // Edits the cached object in place, then saves it again, so the flag and the cache entry
        // both hold the new value.
        userInfo.data.headImg = headIcon;
        doSaveLoginInfo(getUserInfo());
    }

    public void saveUsername (String name)
    {
        UserInfo userInfo = getUserInfo();
        userInfo.data.name = name;
        doSaveLoginInfo(getUserInfo());
    }
}
