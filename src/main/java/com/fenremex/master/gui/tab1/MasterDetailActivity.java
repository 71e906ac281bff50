/*
 * Shows one master's profile as three swipeable pages under a tab bar, plus call and booking
 * actions. The MasterInfo arrives as an intent extra and is read both here and by the hosted
 * fragments through the public field. Tab state is kept in step two ways: swiping fires the
 * indicator's page listener, and tapping a tab runs clickTitleView. Both paths mark exactly one
 * tab selected and swap its icon through setTabButtonBg. Each tab's tag is both the page index and
 * the index into the icon arrays.
 */
package com.fenremex.master.gui.tab1;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenremex.base.util.DLog;
import com.fenremex.base.view.MainViewPagerAdapter;
import com.fenremex.base.view.TitleBarView;
import com.fenremex.base.view.tabview.UnderlinePageIndicator;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.account.LoginActivity;
import com.fenremex.master.gui.decorate.DecorateActivity;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.model.OrderInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;

@EActivity(R.layout.activity_master_detail)
public class MasterDetailActivity extends BaseMainActivity {
	@ViewById
	public ViewPager mViewPager;

	@ViewById
	public TextView button1;
	@ViewById
	public TextView button2;
	@ViewById
	public TextView button3;

	@ViewById
	public UnderlinePageIndicator indicator;
	
	/**
	 * Read by IntrodutionFragment in its onCreate, so it must be set before the pager creates that
	 * fragment.
	 */
	@Extra("MasterInfo")
	public MasterInfo masterInfo;
	
	@ViewById
	public TitleBarView titleLayout;

	private ArrayList<TextView> tabViews;

	private MainViewPagerAdapter fragmentAdapter; // ViewPager适配器
	private ArrayList<Fragment> fragmentList; // ViewPager适配器的list
	private UserAccountManager userAccountManager;
	
	// select 与no select 需要一一对应
	private int selectBg[] = {R.drawable.icon_introdution_sel,
			R.drawable.icon_amount_sel, R.drawable.icon_construction_sel };

	/**
	 * Icons for unselected tabs, looked up by the same index as selectBg.
	 */
	private int noSelectBg[] = { R.drawable.icon_introdution,
			R.drawable.icon_amount, R.drawable.icon_construction };
	
	@AfterViews
	void init() {
		userAccountManager = UserAccountManager.getInstance();
		tabViews = new ArrayList<TextView>();
		// The tags hold each tab's page index; clickTitleView casts them back to Integer and uses
		// them as the pager position.
		button1.setTag(0);
		button2.setTag(1);
		button3.setTag(2);
		
		
		tabViews.add(button1);
		tabViews.add(button2);
		tabViews.add(button3); 
		setTextViewClickColor();

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new IntrodutionFragment_());
		fragmentList.add(new AmountCommentsFragment_());
		fragmentList.add(new ConstructionCommentsFragment_());

		// A limit of 4 exceeds the three pages, so every fragment stays alive and keeps its loaded
		// data while the user swipes.
		mViewPager.setOffscreenPageLimit(4);
		fragmentAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(fragmentAdapter);
		
		// Appends the captain suffix unless the name already contains it, e.g. "X" becomes "X队长";
		// a null name is passed to the title unchanged.
		String name = masterInfo.getRegister();
		if(name != null){
			if (!name.contains("队长")) {
				name +="队长";
			}
		}
		titleLayout.setTitleText(name);

		indicator.setViewPager(mViewPager);
		indicator.setCurrentItem(0);
		// The first tab is marked selected by hand because the pager reports no page-selected
		// event for its initial page.
		button1.setSelected(true);
		setTabButtonBg(true, 0);
		indicator.setSelectedColor(getResources().getColor(R.color.titleBgColor));
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Also runs after a tab tap, since clickTitleView changes the pager page; only the
				// tab at position ends up selected.
				for (int i = 0; i < tabViews.size(); i++) {
					if (position == i) {
						tabViews.get(i).setSelected(true);
						setTabButtonBg(true,i);
					} else {
						tabViews.get(i).setSelected(false);
						setTabButtonBg(false, i);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	// 设置TextView颜色选择器
	public void setTextViewClickColor() {
		// Builds one ColorStateList from the selector XML and shares it across the three tabs; if
		// parsing throws, the error is logged and the tabs keep their default text color.
		XmlPullParser xrp = getResources().getXml(R.drawable.tab_text_selector);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(),
					xrp);
			button1.setTextColor(csl);
			button2.setTextColor(csl);
			button3.setTextColor(csl);
		} catch (Exception e) {
			DLog.e(getClass().getSimpleName(), "error = " + e);
		}
	}

	@Click({ R.id.button1, R.id.button2, R.id.button3 })
	void clickTitleView(View view) {
		// Clears every tab first, then selects only the tapped one, so exactly one tab shows the
		// selected state.
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(false);
			setTabButtonBg(false,i);
		}
		mViewPager.setCurrentItem((Integer) view.getTag());
		view.setSelected(true);
		setTabButtonBg(true, (Integer) view.getTag());
	}
	
	
	/**
	 * position indexes tabViews, selectBg and noSelectBg alike, so it must be 0 to 2; the icon is
	 * drawn to the left of the text.
	 */
	public void setTabButtonBg(boolean select,int position) {
		if (select) {
			tabViews.get(position).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(selectBg[position]), null, null, null);
		} else {
			tabViews.get(position).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(noSelectBg[position]), null, null, null);
		}
	}
	
	
	@Click(R.id.tabPhone)
	public void clickPhone() {
		// Guests are sent to login instead of dialing; a logged-in user whose master has a null or
		// empty mobile gets no action.
		if (userAccountManager.isLogined()) {
			if (masterInfo.getRegisterMobile() != null && !masterInfo.getRegisterMobile().equals("")) {
				Uri uri = Uri.parse("tel:" + masterInfo.getRegisterMobile());
				// ACTION_DIAL opens the dialer with the number filled in and leaves the user to
				// place the call.
				Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(mIntent);
			}
		} else {
			LoginActivity.start(this);
		}
		
	}
	
	@Click(R.id.tabDecoration)
	public void clickDecorate() {
		// Copies the master's id, uid, name, logo and phone into a fresh order so the booking
		// screen starts prefilled.
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setUid(masterInfo.getUid());
		orderInfo.setSfLogo(masterInfo.getLogo());
		orderInfo.setSfName(masterInfo.getRegister());
		orderInfo.setSfPhone(masterInfo.getRegisterMobile());
		orderInfo.setMemberId(masterInfo.getId());
		
		DecorateActivity.start(this, orderInfo);
	}
	
	public static void start(Context mContext,MasterInfo masterInfo) {
		Intent intent = new Intent();
		intent.setClass(mContext, MasterDetailActivity_.class);
		intent.putExtra("MasterInfo", masterInfo);
		mContext.startActivity(intent);
	}
	
}
