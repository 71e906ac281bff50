/*
 * Starts the app's process-wide services when the process is created and exposes the running
 * Application through a static accessor. onCreate installs a crash handler, initializes
 * configuration, image loading, the user account and location managers, leak detection, the push
 * agent's handlers and analytics, in that fixed order.
 */
package com.fenremex.master;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.common.CrashHandler;
import com.fenremex.master.manager.LocationControlManager;
import com.fenremex.master.manager.UMMHandler;
import com.fenremex.master.manager.UMNHandler;
import com.fenremex.master.manager.UserAccountManager;
import com.fenremex.master.support.utils.ImageLoaderUtil;

/****
 * baseapplication
 */
public class BaseApplication extends Application {
	private static BaseApplication globalContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so any later init call that uses getInstance() gets this object rather than
		// null.
		globalContext = this;
		// Installed before the other init calls, so exceptions they throw on any thread reach
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		AppProperty.init(this);
		ImageLoaderUtil.init(this);
		UserAccountManager.getInstance().init(this);
		LocationControlManager.getInstance().init(this);
		LeakCanary.install(this);
		//注册推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		initUmengPush();
		//友盟分析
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
	private PushAgent mPushAgent;
	private void initUmengPush(){
		mPushAgent.setMessageHandler(new UMMHandler());
		mPushAgent.setNotificationClickHandler(new UMNHandler());
	}
}
