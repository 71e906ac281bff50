/*
 * Shows renderings under two tabs, set pictures and single pictures, each a fragment in a
 * ViewPager, and lets the user narrow them with four filter categories per tab. Tapping a category
 * in the ImageTypeView opens the GridViewLayout over a mask with that category's options. Picking
 * an option writes its id into the tab's tag array and its name into the tab's title array. When
 * the tags change, it passes them to that tab's fragment. Category data for both tabs is loaded
 * through cached async requests, and the single-picture data is fetched again whenever its space
 * or part choice changes. The shared state that ties these steps together is the page index, the
 * last opened category and the two tag arrays.
 */
package com.fenremex.master.ui.activitys.renderings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.model.entity.ReneringsTypeInfo;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;
import com.fenremex.master.ui.fragments.zxservice.renderings.SetPictureFragment;
import com.fenremex.master.ui.fragments.zxservice.renderings.SinglePictureFragment;
import com.fenremex.master.ui.view.GridViewLayout;
import com.fenremex.master.ui.view.ImageTypeView;
import com.fenremex.master.ui.widget.ViewPagerTwoTabLayout;
import com.fenremex.master.ui.widget.pagertransformer.ZoomOutPageTransformer;

import java.util.Arrays;
import java.util.List;

/**
 * ReneringsActivity类
 * 效果图页面
 */
public class ReneringsActivity extends BaseActivity implements ImageTypeView.IOnTypeSelectedLinster,
        GridViewLayout.IOnItemSelectedListener {
    /**
     * 标题设置
     */
    private String[] setTitle;
    /**
     * 标题设置（备份）
     */
    private String[] backupSetTitle;
    /**
     * 标题设置
     */
    private String[] singleTitle;
    /**
     * 标题设置（备份）
     */
    private String[] backupSingleTitle;

    @ViewInject(id = R.id.activity_title_tab)
    private ViewPagerTwoTabLayout tabs;

    @ViewInject(id = R.id.activity_renerings_type_view)
    private ImageTypeView mImageTypeView;

    @ViewInject(id = R.id.activity_renerings_back_iv)
    private ImageView mBackIv;

    @ViewInject(id = R.id.activity_renderings_gridlayout)
    private GridViewLayout mGridLayout;

    @ViewInject(id = R.id.activity_renerings_viewpager)
    private ViewPager mViewPager;

    @ViewInject(id = R.id.activity_renderings_mask_fl)
    private View mMask;


    private ReneringsPagerAdapter adapter;
    private SetPictureFragment mSetFragment;
    private SinglePictureFragment mSingleFragmnt;

    private ReneringsTypeInfo setImageTypeInfo;
    private ReneringsTypeInfo singleImageTypeInfo;

    /**
     * 60*60*24*2 = 172800, passed as the cache time to both CacheAsyncTask requests.
     */
    private final int CACHE_TIME = 60 * 60 * 24 * 2;


    /**
     * Combined category index 0-7 last opened in the grid; it stays -1 until a category is tapped.
     */
    private int currentShowType = -1;
    /**
     * Index of the shown tab, 0 for set pictures and 1 for single pictures; it chooses which data,
     * tags and titles the handlers use.
     */
    private int currentIndxe = 0;


    protected AsyncTask settask;
    protected AsyncTask singletask;
    private final String SET_IMAGE_CACHE_TAG = "SET_CACHE_TAG";

    /**
     * Selected option id per set-picture category, indexed 0-3 like the categories; every entry
     * starts as "0".
     */
    private String[] setTypeTag = new String[]{"0", "0", "0", "0"};

    private final String SINGLE_IMAGE_CACHE_BASE_TAG = "SINGLE_CACHE_TAG";
    /**
     * Selected option id per single-picture category; entry 1 is sent as the space id and entry 2
     * as the part id, and both also go into the cache tag.
     */
    private String[] singleTypeTag = new String[]{
            "0",
            "0",
            "0",
            "0"
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_renerings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initEvent because the page listener registered there reads the
        // title arrays.
        initData();
        initEvent();
        getSingeImateType();//获取单图类型数据
        getSetImageTypeINfo();//获取套图数据

    }

    private void initData() {
        setTitle = getResources().getStringArray(R.array.set_picture);
        backupSetTitle = getResources().getStringArray(R.array.set_picture);
        singleTitle = getResources().getStringArray(R.array.single_picture);
        backupSingleTitle = getResources().getStringArray(R.array.single_picture);
    }

    private void initEvent() {
        mImageTypeView.setiOnTypeSelectedLinster(this);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ReneringsPagerAdapter(getSupportFragmentManager());
        //设置ViewPager和动画
        mViewPager.setAdapter(adapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        tabs.setViewPager(mViewPager);
        setTabsValue();
        mGridLayout.setOnGridItemSelectedListener(this);
        tabs.setOnPageSeletedListener(new ViewPagerTwoTabLayout.IOnPageSeletedListener() {
            @Override
            public void onPageSelete(int position) {
                currentIndxe = position;
                if (mImageTypeView != null) {
                    // Switches the type bar to the titles of the tab now in view.
                    mImageTypeView.onIndexChange(position == 0 ? setTitle : singleTitle);
                }
                if (mSetFragment != null) {
                    Log.e(this, mSetFragment.getTag() + "");
                }
                if (mSingleFragmnt != null) {
                    Log.e(this, mSingleFragmnt.getTag() + "");
                }
            }
        });
    }

    @Override
    public void onTypeSelected(int type) {
        // Converts the tapped category into a combined index and opens the grid with that
        // category's options for the current tab.
        mGridLayout.show(mMask, getShowTypeFromPageIndexAndClickPosition(type), getShowDataForIndexAndType(type));
    }

    /**
     * Chooses the type info of the current tab and returns the option list at the given category
     * index. Any failure, such as data that has not loaded yet or an index out of range, is logged
     * and ends in null.
     */
    private List<ReneringsTypeInfo.ReneringsType.ReneringsList> getShowDataForIndexAndType(int type) {
        List<ReneringsTypeInfo.ReneringsType.ReneringsList> data = null;
        try {
            ReneringsTypeInfo typeInfo = currentIndxe == 0 ? setImageTypeInfo : singleImageTypeInfo;

            List<ReneringsTypeInfo.ReneringsType> info = typeInfo.data;
            data = info.get(type).typeList;
        } catch (Exception e) {
            Log.i(this, "出错");
        }
        return data;
    }

    @Override
    public void onItemSelected(int currentShowType, ReneringsTypeInfo.ReneringsType.ReneringsList reneringsList) {
        // Combined indexes 4-7 on the single tab map to single categories 0-3; for example index 6
        // writes singleTypeTag[2], the part id.
        if (currentShowType > 3 && currentIndxe == 1 && currentShowType < 8) {
            // The clone is taken before the write, so comparing the two arrays shows whether the
            // pick actually changed anything.
            String[] tempTag = singleTypeTag.clone();
            singleTypeTag[currentShowType - 4] = reneringsList.id;
            singleTitle[currentShowType - 4] = reneringsList.name;
            if (!Arrays.equals(tempTag, singleTypeTag)) {//判断是否改变了选项
                Log.e(this, "单图改变了");
                if (mSingleFragmnt != null) {
                    mSingleFragmnt.onParamsChange(singleTypeTag);
                }
                // Indexes 5 and 6 write singleTypeTag[1] and [2], the space and part ids, which
                // both the request and its cache tag depend on, so the category data is fetched
                // again.
                if (currentShowType == 5 || currentShowType == 6) {//空间或部位改变后，重新请求单图类型数据
                    Log.e(this, "更新单图" + Arrays.toString(singleTypeTag));
                    getSingeImateType();
                }
            }

        } else if (currentShowType < 4 && currentIndxe == 0 && currentShowType >= 0) {
            String tempTag[] = setTypeTag.clone();
            setTypeTag[currentShowType] = reneringsList.id;
            setTitle[currentShowType] = reneringsList.name;
            if (!Arrays.equals(tempTag, setTypeTag)) {
                Log.e(this, "套图改变了");
                if (mSetFragment != null) {
                    mSetFragment.onParamsChange(setTypeTag);
                }
            }
        }
        if (reneringsList != null && mImageTypeView != null) {
            Log.e(this, "要变名字了吧======="+reneringsList.name);
            // Picking the option named 不限 restores the category's original title from the backup
            // copy instead of showing that option's name.
            if ("不限".equals(reneringsList.name)) {
                if (currentShowType > 3) {
                    singleTitle[currentShowType - 4] = backupSingleTitle[currentShowType - 4];
                    mImageTypeView.setTypeTitle(currentShowType, singleTitle[currentShowType - 4]);
                } else {
                    setTitle[currentShowType] = backupSetTitle[currentShowType];
                    mImageTypeView.setTypeTitle(currentShowType, setTitle[currentShowType]);
                }
            } else {
                mImageTypeView.setTypeTitle(currentShowType, reneringsList.name);
            }
        }
        // Each pick closes the grid and resets the type bar.
        if (mGridLayout != null) {
            mGridLayout.hide(mMask);
            mImageTypeView.onHide();
        }
    }

    private void getSingeImateType() {
        // Any running single-type request is cancelled first, so only the request for the newest
        // space and part ids stays active.
        cancelTask(singletask);

        singletask = new CacheAsyncTask<Void, Void, ReneringsTypeInfo>(
                this, getSingleImageCacheTag(), CACHE_TIME) {
            @Override
            protected ReneringsTypeInfo doConnectNetwork(Void... voids) throws Exception {

                return ApiAction.getSingleXGTType(
                        singleTypeTag[1],//spaceId
                        singleTypeTag[2]);//partId
            }

            @Override
            protected void onPostExecuteSafely(ReneringsTypeInfo reneringsTypeInfo, Exception e) throws Exception {
                super.onPostExecuteSafely(reneringsTypeInfo, e);
                // On the first load, the first option of every category is selected. On later
                // loads, the earlier choices are carried over. A failed later load keeps the old
                // data.
                if (singleImageTypeInfo == null) {
                    singleImageTypeInfo = processResult(reneringsTypeInfo);
                    setDefualt(singleImageTypeInfo);
                } else {//如果是改变类型信息后更新信息
                    ReneringsTypeInfo processedInfo = processResult(reneringsTypeInfo);
                    if (processedInfo != null) {
                        recoveryState(processedInfo);
                        singleImageTypeInfo = reneringsTypeInfo;

                        // 指示GridView刷新
                        if (mGridLayout != null)
                            mGridLayout.notifyDataChange();
                    }
                }

            }
        }.execute();
    }

    /**
     * Walks the first four categories of freshly loaded single data. In each one it marks the
     * option whose id equals the stored tag, and if none matches it marks the first option and
     * restores the category's default title. It then pushes the titles to the type view. A
     * NullPointerException is logged and stops the walk.
     */
    public void recoveryState(ReneringsTypeInfo reneringsTypeInfo) {

        boolean matched = false;
        try {
            for (int i = 0; i < singleTypeTag.length; i++) {
                ReneringsTypeInfo.ReneringsType info = reneringsTypeInfo.data.get(i);
                for (int j = 0; j < info.typeList.size(); j++) {
                    if (info.typeList.get(j).id.equals(singleTypeTag[i])) {
                        info.typeList.get(j).isSelect = true;
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    reneringsTypeInfo.data.get(i).typeList.get(0).isSelect = true;
                    singleTitle[i] = backupSingleTitle[i];
                }
                // Reset for the next category, so a match in one category does not hide a miss in
                // the next.
                matched = false;
            }
            mImageTypeView.onIndexChange(singleTitle);
        } catch (NullPointerException e) {
            Log.e(this, "恢复状态出错");
        }


    }

    /**
     * 获取图片类型信息
     */
    private void getSetImageTypeINfo() {
        cancelTask(settask);

        // The set-picture request takes no parameters, so one fixed cache tag is enough.
        settask = new CacheAsyncTask<Void, Void, ReneringsTypeInfo>(
                this, SET_IMAGE_CACHE_TAG, CACHE_TIME) {
            @Override
            protected ReneringsTypeInfo doConnectNetwork(Void... voids) throws Exception {

                return ApiAction.getSuitXGTType();
            }

            @Override
            protected void onPostExecuteSafely(ReneringsTypeInfo reneringsTypeInfo, Exception e) throws Exception {
                super.onPostExecuteSafely(reneringsTypeInfo, e);
                setImageTypeInfo = processResult(reneringsTypeInfo);
                if (setImageTypeInfo != null) {
                    setDefualt(setImageTypeInfo);
                }
            }
        }.execute();
    }

    /**
     * Returns the response unchanged only when it is non-null and its code is "SUCCESS"; otherwise
     * it returns null.
     */
    private ReneringsTypeInfo processResult(ReneringsTypeInfo reneringsTypeInfo) {
        if (reneringsTypeInfo != null) {
            if (!"SUCCESS".equals(reneringsTypeInfo.code)) {
                reneringsTypeInfo = null;
            }
        } else {
            reneringsTypeInfo = null;
        }
        return reneringsTypeInfo;
    }

    /**
     * 设置完毕之后，添加默认值。
     */
    private void setDefualt(ReneringsTypeInfo reneringsTypeInfo) {
        try {
            for (ReneringsTypeInfo.ReneringsType info : reneringsTypeInfo.data) {
                // The first entry of each category acts as the default selection; an empty list
                // throws, and the exception is logged.
                info.typeList.get(0).isSelect = true;
            }
        } catch (Exception e) {
            Log.e(this, "e = " + e);
        }
    }

    /**
     * 从PageIndex 和当前点击index 来确定当前显示的类型，
     */
    private int getShowTypeFromPageIndexAndClickPosition(int type) {
        //currentIndxe ==0 那么应该是0-3的值
        //currentIndxe ==1 那么应该是4-7的值
        currentShowType = currentIndxe * 4 + type;
        // For example, on the single tab (index 1) a tap on category 2 gives 1*4+2 = 6.
        Log.e(this, "currentShowType = " + currentShowType);
        return currentShowType;
    }


    private String getSingleImageCacheTag() {
        // For example, space id "12" and part id "3" give "SINGLE_CACHE_TAGspaceId =12partId =3".
        return SINGLE_IMAGE_CACHE_BASE_TAG + "spaceId =" + singleTypeTag[1] + "partId =" + singleTypeTag[2];
    }

    @Override
    public void onBackPressed() {
        //网格显示时先隐藏网格，否则正常返回
        if (mGridLayout != null && mGridLayout.isShow()) {
            mGridLayout.hide(mMask);
            mImageTypeView.onHide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the grid is animating, the event is not dispatched at all and is reported as
        // handled.
        boolean result = true;
        Log.e(this, "event has  run here   mGridLayout.isAnimaing=" + mGridLayout.isAnimaing());
        if (!mGridLayout.isAnimaing()) {
            try {
                // Touches inside the grid or the type bar, or any touch while the grid is hidden,
                // are dispatched normally; a touch elsewhere while the grid is shown only closes
                // the grid.
                if (inRangeOfView(mGridLayout, ev) || inRangeOfView(mImageTypeView, ev) || !mGridLayout.isShow()) {
                    result = super.dispatchTouchEvent(ev);
                } else {
                    mGridLayout.hide(mMask);
                    mImageTypeView.onHide();
                }
            } catch (Exception ex) {

            }
        }
        return result;
    }

    /**
     * 判断触摸事件是否落在指定View的范围内
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        // getLocationInWindow fills the array with the view's x and y origin in the window; for
        // example, a view at (0,200) that is 600 tall rejects a touch at y=850 because 850 > 800.
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // Edges count as inside. The test compares the event position, which is relative to the
        // window, with the view's in-window origin plus its size.
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * 设置tab的值
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab下划线的高度为0
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A height of 0 dip converts to 0 pixels at any density, which hides the underline.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.main_color);
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColorResource(R.color.white);
        // 设置Tab标题文字的颜色
        tabs.setTextColor(getResources().getColor(R.color.gray));

        // 设置Tab标题文字的字体风格
        tabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setTitle = null;
        backupSetTitle = null;
        singleTitle = null;
        backupSingleTitle = null;
        if (mGridLayout != null){
            mGridLayout.clear();
        }
        // Cancels both category requests started in onCreate or after later picks.
        cancelTask(singletask);
        cancelTask(settask);
        try {
            // Empties every option list and then the category lists; the surrounding try swallows
            // any exception raised while doing so.
            if (setImageTypeInfo != null) {
                for (ReneringsTypeInfo.ReneringsType info : setImageTypeInfo.data) {
                    info.typeList.clear();
                }
            }
            setImageTypeInfo.data.clear();
            setImageTypeInfo = null;
            if (singleImageTypeInfo != null) {
                for (ReneringsTypeInfo.ReneringsType info : singleImageTypeInfo.data) {
                    info.typeList.clear();
                }
            }
            singleImageTypeInfo.data.clear();
            singleImageTypeInfo=null;
        } catch (Exception ex) {

        }
        System.gc();
    }

    /**
     * Two pages whose count comes from the titles array, with position 0 for set pictures and 1
     * for single pictures.
     */
    private class ReneringsPagerAdapter extends
            FragmentPagerAdapter {

        private String titles[] = {"套图", "单图"};


        public ReneringsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            ABaseRenderingFragment fragment = null;
            switch (position) {
                case 0:

                    // Each fragment is created at most once and kept in an activity field, so
                    // onParamsChange from onItemSelected reaches the same instance the pager
                    // shows.
                    if (mSetFragment == null) {
                        mSetFragment = new SetPictureFragment();
                    }
                    fragment = mSetFragment;
                    break;
                case 1:
                    if (mSingleFragmnt == null) {
                        mSingleFragmnt = new SinglePictureFragment();
                    }
                    fragment = mSingleFragmnt;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }
}
