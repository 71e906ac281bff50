/*
 * Main screen with three tab fragments switched by a bottom bar; bar item n shows list entry n-1,
 * tagged with the matching entry of the tab_fragment_tag array. A fresh start builds new
 * fragments. On recreation, the fragments the manager restored by tag are reused and hidden, and
 * the screen returns to the index saved in onSaveInstanceState. Tabs are swapped by hiding the
 * current fragment and adding or showing the chosen one, tracked in currentFragment. Startup also
 * starts push, checks the version and saves the push token, and back must be pressed twice within
 * two seconds to exit.
 */
package com.fenremex.master.ui.activitys.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.AppManager;
import com.fenremex.master.business.manager.UMMHandler;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.fragments.base.ABaseFragment;
import com.fenremex.master.ui.fragments.mine.MineFragment;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainFragment;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;
import com.fenremex.master.ui.widget.BottomBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页activity
 */
public class MainActivity extends BaseActivity implements BottomBarLayout.OnItemSelectedListener {
	@ViewInject(id = R.id.activity_main_bottomview)
	private BottomBarLayout activity_main_bottomview;
	private String[] tagArr;
	/**
	 * Zero-based index of the shown tab, saved across recreation under "index".
	 */
	private int currentIndex;
	/**
	 * Fragment last made visible; setNowFragment hides it before another takes its place.
	 */
	private ABaseFragment currentFragment;
	/**
	 * Tab fragments in bar order, filled by initFragments or processState before the first
	 * showCurrentFragment.
	 */
	private List<ABaseFragment> tabFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.appIsRunning = true;
		initEvent();
		tabFragments = new ArrayList<ABaseFragment>();
		// Tags must be loaded before processState, which looks fragments up by them.
		tagArr = getResources().getStringArray(R.array.tab_fragment_tag);
		if (savedInstanceState == null) {
			currentIndex = 0;
			initFragments();
		} else {
			processState(savedInstanceState);
		}
		showCurrentFragment(currentIndex);

		initUMPush();
		VersionManager.getInstance().checkVersion(this);
		UMMHandler.saveToken(this);

		MobclickAgent.updateOnlineConfig(this);
	}

	private void initUMPush() {

		// Push defaults to on when no preference is stored. onAppStart runs either way, enable
		// only when on, and the registration id is only logged here.
		Boolean isEnable = (Boolean) SPUtil.get("IS_ABLE_PUSH", true);
		Log.d("MainActivity", "pushEnable=" + isEnable);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		if (isEnable) {
			mPushAgent.enable();
			String deviceToken = UmengRegistrar.getRegistrationId(this);
			Log.d("MainActivity", "nimadeid=" + deviceToken);
			Log.d("MainActivity", "after saveToken");
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent, so later getIntent calls see it rather than the launch intent.
		setIntent(intent);
	}

	/**
	 * Restores after recreation by reading the saved index, then handling each tag in turn. A
	 * fragment the manager restored is reused and hidden, so only the chosen tab reappears; when
	 * none was restored, the matching new fragment is created. A tag past the third gets no
	 * fragment, and a null entry is added.
	 */
	private void processState(Bundle savedInstanceState) {
		Log.e(this, "savedInstanceState ！= null");
		currentIndex = savedInstanceState.getInt("index", currentIndex);
		for (String tagStr : tagArr) {
			ABaseFragment fragment = (ABaseFragment) getSupportFragmentManager().findFragmentByTag(
					tagStr);
			if (fragment == null) {
				if (tagStr.equals(tagArr[0])) {
					fragment = new RenovatedServiceFragment();
				} else if (tagStr.equals(tagArr[1])) {
					fragment = new CaptainFragment();
				} else if (tagStr.equals(tagArr[2])) {
					fragment = new MineFragment();
				}
			} else {
				hideFragment(fragment);
			}
			tabFragments.add(fragment);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_main;
	}

	/** 初始化事件 */
	private void initEvent() {
		activity_main_bottomview.setItemSelectedListener(this);
	}

	private void initFragments() {

		tabFragments.add(new RenovatedServiceFragment());
		tabFragments.add(new CaptainFragment());
		tabFragments.add(new MineFragment());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super so the key is in the bundle; processState reads it back.
		outState.putInt("index", currentIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onOnItemSelected(int index, View itemView) {
		currentIndex = index - 1;
		switch (index) {
		case 1:
			showCurrentFragment(0);
			MobclickAgent.onEvent(this, "helper");
			AnalyticsUtil.sent(AnalyticsUtil.pageHelper("21"));
			break;
		case 2:
			showCurrentFragment(1);
			AnalyticsUtil.sent(AnalyticsUtil.pageCaptain("1"));
			break;
		case 3:
			showCurrentFragment(2);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showCurrentFragment(int currentIndex) {
		Log.e(this, "tabFragments size = "+ tabFragments.size());
		ABaseFragment baseFragment = tabFragments.get(currentIndex);
		if (baseFragment != null) {
			if (!baseFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.activity_main_container_fl, baseFragment, tagArr[currentIndex])
						.commitAllowingStateLoss();
				setNowFragment(baseFragment);
			} else {
				if (baseFragment.isHidden() || !baseFragment.isVisible()) {
					getSupportFragmentManager().beginTransaction().show(baseFragment)
							.commitAllowingStateLoss();
					setNowFragment(baseFragment);
				}
			}
			baseFragment.setUserVisibleHint(true);
			Log.e(this, "show " + baseFragment.getClass().getSimpleName());
		}
	}

	@SuppressLint("NewApi")
	private void setNowFragment(ABaseFragment fragment) {
		if (currentFragment != null) {
			Log.e(this, "hide " + currentFragment.getClass().getSimpleName());
			hideFragment(currentFragment);
		}
		currentFragment = fragment;
	}

	@SuppressLint("NewApi")
	private void hideFragment(ABaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
		fragment.setUserVisibleHint(false);
	}

	private long exitTime;

	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last recorded one, shows a
		// hint and records the time. For example, two presses 1500 ms apart exit, while two
		// presses 2500 ms apart only show the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showToast(R.string.click_again_to_exit_app);
			exitTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	/** 退出应用程序 */
	private void exit() {
		AppManager.getAppManager().AppExit(this);
	}

}
