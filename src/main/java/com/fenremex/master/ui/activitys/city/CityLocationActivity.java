/*
 * Shows a city picker: a ListView with two header views (a location view and a hot-city layout)
 * above a flat list of cities grouped by initial, plus a letter side bar that jumps to a group.
 * City data is loaded off the UI thread, either from the external ACache or by an HTTP POST parsed
 * with fastjson. A successful result fills the shared list and is cached for two days. A click on
 * a view whose tag holds a city name saves that name as the last city, posts a LocationEvent on
 * EventBus and closes the screen.
 */
package com.fenremex.master.ui.activitys.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.business.manager.CacheManager;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.model.entity.City;
import com.fenremex.master.model.entity.CityInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.ACache;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.view.HotLayout;
import com.fenremex.master.ui.view.LocationView;
import com.fenremex.master.ui.view.SlideBar;
import com.fenremex.master.ui.widget.BaseContentLayout;
import com.fenremex.master.ui.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 城市选择
 */
public class CityLocationActivity extends BaseActivity implements View.OnClickListener,
        BaseContentLayout.OnRetryCallback, SlideBar.OnTouchLetterChangeListenner {
    @ViewInject(id = R.id.title_bar)
    TitleBarLayout title_bar;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout mBaseContentLayout;
    @ViewInject(id = R.id.city_listView)
    ListView mListView;
    @ViewInject(id = R.id.slideBar)
    SlideBar slideBar;
    private CityAdapter mCityAdapter;
    /**
     * Shared by reference with CityAdapter, which reads it in bindData; getCityList appends to it
     * instead of replacing it.
     */
    List<City> mList = new ArrayList<>();
    private LocationView locationView;
    private HotLayout hotLayout;
    private ACache cache;
    private String oldCity;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        getCityList();// 获取城市列表
    }

    /**
     * Header order matters: the location view sits at list position 0 and the hot layout at 1, so
     * adapter index i is list position i + 2, which onTouchLetterChange relies on.
     */
    private void init() {
        cache = CacheManager.getInstance().mExternalACache;
        locationView = new LocationView(this);
        hotLayout = new HotLayout(this);
        mListView.addHeaderView(locationView);
        mListView.addHeaderView(hotLayout);

        locationView.setButtonOnclick(this);
        hotLayout.setOnClickListener(this);

        mCityAdapter = new CityAdapter(this, mList);
        mListView.setAdapter(mCityAdapter);
        slideBar.setOnTouchLetterChangeListenner(this);
        mBaseContentLayout.setOnRetryCallback(this);

        // The back button closes the screen only once a last city has been saved, so the user has
        // to pick a city before leaving this way.
        title_bar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastCity = LocationControlManager.getInstance().getLastCity();
                if (TextUtils.isEmpty(lastCity)) {
                    showToast("请选择城市");
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Shows the loading state, then runs the fetch; the result decides between showing the content
     * and showing the error view that offers retry.
     */
    public void getCityList() {
        mBaseContentLayout.showContentWithLoading();
        AsyncTask<Void, Void, CityInfo> mAsyncTask = new AsyncTask<Void, Void, CityInfo>() {
            @Override
            protected CityInfo doInBackgroundSafely(Void... params) throws Exception {
                // A cache hit skips the network entirely; the cached value is the whole CityInfo
                // stored by onPostExecuteSafely under the same key.
                CityInfo cacheCityList = (CityInfo) cache.getAsObject("mList#city");
                if (cacheCityList == null) {
                    String url = "http://main.app.example/main/user/cityList";
                    String rawJsonString = HttpUtils.doPost(url, null);
                    System.out.println("rawJsonString=" + rawJsonString);
                    // A null response yields a null result, which onPostExecuteSafely turns into
                    // the error view.
                    if (rawJsonString == null) {
                        return null;
                    }

                    return JSON.parseObject(rawJsonString, CityInfo.class);
                } else {
                    return cacheCityList;
                }
            }

            @Override
            protected void onPostExecuteSafely(CityInfo baseResuInfo, Exception e) throws Exception {
                // The error view is shown when the result is null or its code is not a success;
                // the exception argument is not read.
                if (baseResuInfo != null) {
                    String code = baseResuInfo.code;
                    if (ResultCode.isSuccess(code)) {
                        mBaseContentLayout.showContent();
                        List<City> hotCityList = baseResuInfo.getHotCityList();
                        List<City> cityList = baseResuInfo.getCityList();

                        hotLayout.setData(hotCityList);
                        // Each group carries an initial and its cities; only the first city of a
                        // group gets the initial, so the adapter draws one section header per
                        // group. For example, group "B" with two cities becomes two rows, and only
                        // the first has initial "B" set.
                        for (City c : cityList != null ? cityList : new ArrayList<City>()) {
                            List<City> list = c.getList();
                            String initial = c.getInitial();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    City city = list.get(i);
                                    if (i == 0) {
                                        city.setInitial(initial);
                                    }
                                    mList.add(city);
                                }
                            }
                        }
                        mCityAdapter.notifyDataSetChanged();
                        // The result is cached only when both lists are present; 172800 seconds is
                        // two days.
                        if (hotCityList != null && cityList != null) {
                            // 缓存两天
                            cache.put("mList#city", baseResuInfo, 172800);
                        }
                        return;
                    }
                }
                mBaseContentLayout.showError();
            }
        };
        mAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // The tag is the city name set in bindData, so the cast expects a String tag on the
        // clicked view.
        String cityName = (String) v.getTag();
        postCityName(cityName);
        finish();
    }

    /**
     * The last city is stored before the event is posted, so subscribers that read
     * LocationControlManager already see the new value.
     */
    private void postCityName(String cityName) {
        LocationEvent locationEvent = new LocationEvent();
        locationEvent.setCityName(cityName);
        LocationControlManager.getInstance().setLastCity(cityName);
        EventBus.getDefault().post(locationEvent);
    }

    public class CityAdapter extends CommonAdapter<City> {

        @Override
        public void bindData(int position, ViewHolder holder) {
            TextView city_name = holder.getView(R.id.city_name);
            TextView sectionText = holder.getView(R.id.sectionText);

            // Reads the outer mList, which is the same list the adapter was built with.
            final City mCity = mList.get(position);
            String initial = mCity.getInitial();
            if (initial != null) {
                sectionText.setVisibility(View.VISIBLE);
                sectionText.setText(initial);
            } else {
                sectionText.setVisibility(View.GONE);
            }
            city_name.setText(mCity.getName());
            city_name.setOnClickListener(CityLocationActivity.this);
            city_name.setTag(mCity.getName());
        }

        public CityAdapter(Context context, List<City> datas) {
            super(context, datas);
        }

        /**
         * Linear scan that returns the first adapter index whose initial equals s, or -1 when no
         * row matches; because only a group's first city has an initial, this is the group's first
         * row.
         */
        public int getSectoinIndex(String s) {
            for (int i = 0; i < getCount(); i++) {
                City city = mDatas.get(i);
                if (s.equals(city.getInitial())) return i;
            }
            return -1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.activity_location_item;
        }
    }

    @Override
    public void OnRetry() {
        getCityList();
    }

    @Override
    public void onTouchLetterChange(MotionEvent event, String nowSelect) {
        // For example, if the "C" group starts at adapter index 5, the list is scrolled to
        // position 7; a letter with no group leaves the list where it is.
        int sectoinIndex = mCityAdapter.getSectoinIndex(nowSelect);
        // 给ListView设置当前焦点
        if (sectoinIndex != -1) mListView.setSelection(sectoinIndex + 2);// 由于ListView有两个头部，所以要加上头部的数量
    }

    /**
     * Launches the picker from the given activity without extras.
     */
    public static void start(Activity ctx) {
        Intent mIntent = new Intent(ctx, CityLocationActivity.class);
        ctx.startActivity(mIntent);
    }

}
