/*
 * Hosts login and registration as two children of one ViewFlipper, login at index 0 and register
 * at 1, and creates each pager object lazily the first time its page is shown. A "pageIndex" extra
 * of 1 opens directly on registration. go2Register slides forward and back2Login slides back,
 * swapping the top-left icon between the back and close images. Back from registration returns to
 * login, back from login leaves the screen, and onDestroy recycles whichever pagers were created.
 */
package com.fenremex.master.ui.activitys.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.pager.LoginPager;
import com.fenremex.master.ui.activitys.account.pager.RegisterPager;
import com.fenremex.master.ui.activitys.base.BaseActivity;

/**
 * 
 * 登录与注册页面
 * 
 */
public class Login_RegisterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.activity_login_register_back_iv)
	private ImageView mBackImageView;
	@ViewInject(id = R.id.activity_back_area_fl)
	private View mBackClickArea;
	@ViewInject(id = R.id.activity_login_register_vf)
	private ViewFlipper mVfFlipper;
	private int mCurrentPageIndex;
	private LoginPager loginPager;
	private RegisterPager registerPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initEvent();

		// Any value other than 0 or 1 creates no pager and leaves onBackPressed and processBack
		// without a matching branch.
		mCurrentPageIndex = getIntent().getIntExtra("pageIndex", 0);
		if (mCurrentPageIndex == 1) {
			initPager(mCurrentPageIndex);
			mBackImageView.setImageResource(R.mipmap.icon_back);
			mVfFlipper.showNext();
		} else {
			initPager(mCurrentPageIndex);
		}
	}

	private void initEvent() {
		mBackImageView.setOnClickListener(this);
		mBackClickArea.setOnClickListener(this);

	}

	@Override
	protected int getLayoutResID() {

		return R.layout.activity_login_register;
	}

	private void initPager(int index) {
		switch (index) {
			case 0:
				if (loginPager == null) {
					loginPager = new LoginPager(this, mVfFlipper.getChildAt(0));
				}
				break;
			case 1:
				if (registerPager == null) {
					registerPager = new RegisterPager(this, mVfFlipper.getChildAt(1));
				}
				break;
			default:
				break;

		}
	}

	public void go2Register() {
		mCurrentPageIndex = 1;
		initPager(mCurrentPageIndex);
		mBackImageView.setImageResource(R.mipmap.icon_back);
		mVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mVfFlipper.showNext();
	}

	private void back2Login() {
		// When the activity was opened on registration the login pager was never built, so going
		// back finishes instead of showing it.
		if (loginPager == null) {
			finish();
		} else {
			mCurrentPageIndex = 0;
			if (loginPager != null) {
				mBackImageView.setImageResource(R.mipmap.icon_shut);
			}
			initPager(mCurrentPageIndex);
			mVfFlipper.setInAnimation(this, R.anim.push_right_in);
			mVfFlipper.setOutAnimation(this, R.anim.push_right_out);
			mVfFlipper.showPrevious();
		}
	}

	@Override
	public void onBackPressed() {
		if (mCurrentPageIndex == 0) {
			// On the login page the system back goes through super, while the on-screen back in
			// processBack calls finish directly.
			super.onBackPressed();
		} else if (mCurrentPageIndex == 1) {
			back2Login();
		}
	}

	private void processBack() {
		 if (mCurrentPageIndex == 0) {
			 finish();
		} else if (mCurrentPageIndex == 1) {
			back2Login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// No break here: both ids fall through to processBack.
			case R.id.activity_login_register_back_iv:
				// 返回
			case R.id.activity_back_area_fl:
				// 返回
				processBack();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(registerPager!=null){
			registerPager.onRecycler();
		}
		if(loginPager!=null){
			loginPager.onRecycler();
		}
	}

}
