/*
 * Runs first in the app process and prepares everything the rest of the app uses. It publishes
 * itself through a static getter and installs CrashHandler. It then sets up configuration, image
 * loading, the user account and location managers, Umeng push with its message and click handlers,
 * and Umeng analytics. The static is assigned before any other step, so code that calls
 * getInstance during setup, such as the crash handler's restart, already finds it.
 */
package com.fenremex.master.app;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.fenremex.master.MasterApplication;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.business.manager.UMMHandler;
import com.fenremex.master.business.manager.UMNHandler;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.support.utils.ImageLoaderUtil;

public class BaseApplication extends MasterApplication {

    private static BaseApplication globalContext;

    private PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        globalContext = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // 初始化参数
        AppProperty.init(this);
        // ImageLoader accepts a configuration only once, so the parent class's setup is torn down
        // before ImageLoaderUtil.init installs its own.
        ImageLoader.getInstance().destroy(); // this image loader setup replaces MasterApplication's
        ImageLoaderUtil.init(this);
        UserAccountManager.getInstance().init(this);
        LocationControlManager.getInstance().init(this);
        //友盟推送
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // Must follow the assignment above, because initUmengPush reads mPushAgent.
        initUmengPush();

        //友盟统计设置
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.setDebugMode(false);

    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return globalContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initUmengPush() {
        mPushAgent.setMessageHandler(new UMMHandler());
        mPushAgent.setNotificationClickHandler(new UMNHandler());
    }

}
