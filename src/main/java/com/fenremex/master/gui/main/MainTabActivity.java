/*
 * Hosts the main screen. init registers on the city event bus, labels the cached city and starts a
 * location request. It then removes tab fragments restored from an earlier instance, builds three
 * new ones and checks the starting tab. Checking a radio button drives onCheckedChanged, which
 * maps the button to a tab index, swaps fragments through changePage and sets the title. Fragments
 * are added once and afterwards only hidden or shown, so each keeps its state across switches.
 * City names reach the label from the cache or as String events on the bus.
 */
package com.fenremex.master.gui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.fenremex.base.util.DLog;
import com.fenremex.master.R;
import com.fenremex.master.control.LocationControlManager;
import com.fenremex.master.control.UpdateManager;
import com.fenremex.master.gui.city.CacheCityManager;
import com.fenremex.master.gui.city.ChoiceCityActivity;
import com.fenremex.master.gui.decorate.DecorateActivity;
import com.fenremex.master.gui.tab1.MsterMianFragment_;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;
import com.fenremex.master.gui.tab3.MineFragment_;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.FAMapLocation;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;

/**
 * Main screen with three tabs. fragments[i] belongs to tabsID[i], and the city and need views show
 * only on tab 0. The host is BaseActivity, which the helper tab (RenovatedServiceFragment) needs.
 */
@EActivity(R.layout.activity_main_tab)
public class MainTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final int DEFAULT_TAB = 0;
    private final String TAG = getClass().getSimpleName();
    @ViewById
    public RadioGroup tabRadioGroup;
    @ViewById
    public RadioButton radio0, radio1, radio2;
    @ViewById
    public TextView cityTextView;
    @ViewById(R.id.titleView)
    TextView mTitle;
    @ViewById
    public TextView needTextView;
    private LocalEventBusManager mLocalEventBusManager;
    private CacheCityManager mCacheCityManager;
    public int currentTab;
    private FragmentManager mFragmentManager;
    private Fragment[] fragments;
    private Fragment currentFragment;
    /**
     * Arrays.binarySearch in onCheckedChanged expects these ids in ascending order, and the
     * position it finds is used as the tab index.
     */
    private static final int[] tabsID = {R.id.radio0, R.id.radio1, R.id.radio2};

    @Override
    protected int getLayoutResID() {
        return 0; // the layout comes from @EActivity
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in init. The null check covers a screen destroyed before
        // init ran.
        if (mLocalEventBusManager != null) {
            mLocalEventBusManager.getmCityEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @AfterViews
    public void init() {
        mLocalEventBusManager = LocalEventBusManager.getInstance();
        mLocalEventBusManager.getmCityEventBus().register(this);
        mCacheCityManager = CacheCityManager.getInstance();
        initCityInfo();
        mFragmentManager = getSupportFragmentManager();
        for (Fragment old : mFragmentManager.getFragments()) { // a recreated screen: the restored tabs give way to new ones
            if (old.getId() == R.id.mainLayout) {
                mFragmentManager.beginTransaction().remove(old).commitAllowingStateLoss();
            }
        }
        fragments = new Fragment[3];
        fragments[0] = new MsterMianFragment_();
        fragments[1] = new RenovatedServiceFragment(); // the helper tab
        fragments[2] = new MineFragment_();
        // The listener is set before the starting radio is checked, so that check runs
        // onCheckedChanged and adds the first fragment.
        tabRadioGroup.setOnCheckedChangeListener(this);
        // MAIN_FALG picks the opening tab and must be 0 to 2 to index tabsID. Without the extra,
        // the screen opens on tab 0.
        currentTab = getIntent().getIntExtra("MAIN_FALG", DEFAULT_TAB);
        ((RadioButton) findViewById(tabsID[currentTab])).setChecked(true);
        setTextViewClickColor();
        UpdateManager.getInstance().checkUpdate(this, false);
    }

    private void initCityInfo() {
        // An absent or empty cached city is replaced by 深圳 and saved, so both paths label and
        // locate the same way. The label drops every 市 and adds a space, so 深圳市 becomes "深圳 ".
        if (mCacheCityManager.getLastCity() != null && !mCacheCityManager.getLastCity().equals("")) {
            cityTextView.setText(mCacheCityManager.getLastCity().replaceAll("市", "") + " ");
            requestNowLocation();
        } else {
            mCacheCityManager.setLastCity("深圳");
            cityTextView.setText(mCacheCityManager.getLastCity().replaceAll("市", "") + " ");
            requestNowLocation();
        }
    }

    @Click(R.id.cityButton)
    void clickChoiceCityButton() {
        ChoiceCityActivity.start(MainTabActivity.this);
    }

    @UiThread
    public void requestNowLocation() {
        DLog.v("MainTabActivity", "开始定位");
        LocationControlManager.getInstance().requestLocation(new LocationControlManager.OnResult() {
            @Override
            public void getLocationResult(AMapLocation location) {
                // Each result, null included, is posted on the city bus wrapped in FAMapLocation,
                // so listeners there must handle a null mapLocation. A city equal to the cached
                // one is only logged.
                FAMapLocation mapLocation = new FAMapLocation();
                mapLocation.mapLocation = location;
                mLocalEventBusManager.getmCityEventBus().post(mapLocation);
                if (location != null) {
                    DLog.v("MainTabActivity", "定位成功");
                    if (location.getCity().equals(mCacheCityManager.getLastCity())) {
                        DLog.v(getClass().getSimpleName(), "相同城市");
                    }
                } else {
                    DLog.v("MainTabActivity", "定位失败");
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DLog.i(TAG, "onCheckedChanged#checkedId=" + checkedId);
        // For example, checking radio1 finds index 1, so fragments[1] is shown, the title reads
        // 裝修帮手, and the city and need views hide.
        currentTab = Arrays.binarySearch(tabsID, checkedId);
        DLog.i(TAG, "onCheckedChanged#currentTab=" + currentTab);
        changePage(fragments[currentTab]);
        setTitleText(currentTab);
        if (currentTab == 0) {
            cityTextView.setVisibility(View.VISIBLE);
            needTextView.setVisibility(View.VISIBLE);
        } else {
            cityTextView.setVisibility(View.GONE);
            needTextView.setVisibility(View.GONE);
        }
    }

    private void setTitleText(int tab) {
        switch (tab) {
            case 0:
                mTitle.setText("装修队长");
                break;
            case 1:
                mTitle.setText("裝修帮手");
                break;
            case 2:
                mTitle.setText("我的");
                break;
        }
    }

    private void setNowFragment(Fragment fragment) {
        if (currentFragment != null) {
            // This is called after the new fragment is added or shown. The first call finds no
            // current fragment and hides nothing.
            mFragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();// 提交
        }
        currentFragment = fragment;
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 0 ms sets exitTime and shows the hint, a
        // second at 1500 ms exits, and a second at 2500 ms only shows the hint again. Because
        // exitTime starts at 0, the first press always shows the hint.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainTabActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exit();
        }
    }

    private void exit() {
        DLog.e(TAG, "MainActivity@onOptionsItemSelected," + "id=Menu.FIRST");
        try {
            // Killing its own process ends every screen at once, instead of finishing only this
            // activity.
            android.os.Process.killProcess(android.os.Process.myPid()); // 相当于整个应用退出.
            System.exit(0);
        } catch (Exception e) {
            DLog.e(TAG, "MainActivity@System.exit(0)#" + "Exception=" + e);
        }
    }

    /**
     * A fragment that is already added and visible, such as the current tab checked again, is left
     * as it is.
     */
    public synchronized void changePage(Fragment nowFragment) {
        if (!nowFragment.isAdded()) { // 先判断是否被add过
            // start() runs right after the add is queued, before the fragment's onCreate. For a
            // BaseTabFragment, startLoadData covers this by retrying until onCreate has run.
            mFragmentManager.beginTransaction().add(R.id.mainLayout, nowFragment).commitAllowingStateLoss();
            if (nowFragment instanceof StartToLoadData) { // the helper tab loads by itself
                ((StartToLoadData) nowFragment).start();
            }
            setNowFragment(nowFragment);
        } else if (nowFragment.isHidden()) { // 隐藏状态
            mFragmentManager.beginTransaction().show(nowFragment).commitAllowingStateLoss();// 显示
            setNowFragment(nowFragment);
        }
    }

    @Click(R.id.needButton)
    void clickNeedButton() {
        DecorateActivity.start(MainTabActivity.this, null);
    }

    @SuppressWarnings("static-access")
    public static void start(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainTabActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setTextViewClickColor() {
        // 加载Selector
        XmlPullParser xrp = getResources().getXml(R.drawable.tab_text_selector);
        ColorStateList csl;
        try {
            // The three tab labels share the selector's colors. If parsing fails, the error is
            // logged and the labels keep their default colors.
            csl = ColorStateList.createFromXml(getResources(), xrp);
            radio0.setTextColor(csl);
            radio1.setTextColor(csl);
            radio2.setTextColor(csl);
        } catch (Exception e) {
            DLog.e("CheckIsRegisterBindActivity", "error = " + e);
        }
    }

    /**
     * Formats a posted city the same way initCityInfo does, dropping 市 and adding a space.
     */
    public void onEventMainThread(String city) {
        cityTextView.setText(city.replaceAll("市", "") + " ");
    }
}
