/*
 * Shows a paged list of master entries in a tab with four sort-order tabs, fetching pages in the
 * background by city, location and sort key. loadData wires the views and starts the first page.
 * Tab changes, pull-to-refresh, reload and city events all go through startLoadDataFirst, which
 * resets the flags, cancels nowTask and asks for index 0. startLoadMasterData records the request
 * key in params before running an AsyncTask. Each reply is checked against params: index "0"
 * replaces the list in getResultData, and any other index is appended in getLoadMoreResultData.
 * The fields params, loadingData, loadEnd, nowTask and mInfos are shared by every path.
 */
package com.fenremex.master.gui.tab1;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenremex.base.util.DLog;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.ContentLayout;
import com.fenremex.base.view.LlistView;
import com.fenremex.base.view.LoadMoreScrollListener;
import com.fenremex.base.view.LoadMoreView;
import com.fenremex.base.view.PullDownListViewLayout;
import com.fenremex.master.R;
import com.fenremex.master.control.LocationControlManager;
import com.fenremex.master.gui.city.CacheCityManager;
import com.fenremex.master.gui.main.BaseTabFragment;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseMastListInfo;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.net.GetMasterListNet;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;

/**
 * 首页Fragment
 */
@EFragment(R.layout.fragment_master_main)
public class MsterMianFragment extends BaseTabFragment implements PullDownListViewLayout.OnRefreshListioner, ContentLayout.OnReloadCallback,RadioGroup.OnCheckedChangeListener {

    private final String TAG = "MsterMianFragment";
    /**
     * Sent as the page size with each request. A reply with fewer items ends paging: 7 items sets
     * loadEnd and hides the footer.
     */
    private final int PAGE_SIZE = 10;
    @ViewById
    public PullDownListViewLayout mPullDownListViewLayout;
    @ViewById
    public ContentLayout mContentLayout;
    @ViewById(R.id.mListView)
    public LlistView mLlistView;
    @ViewById
    public RadioButton radio0, radio1, radio2, radio3;

    /**
     * Arrays.binarySearch in onCheckedChanged only gives the right tab index if these ids are in
     * ascending order. A negative result would index tabOrderPrefixes out of range.
     */
    private static final int[] tabsID = new int[]{R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
    @ViewById
    public RadioGroup tabRadioGroup;
    /**
     * Its size is the start index of the next page. With 20 entries loaded, the next request asks
     * from index "20".
     */
    private ArrayList<MasterInfo> mInfos;
    private MasterListAdapter mAdapter;
    private LoadMoreView loadMoreView = null;//进度条
    private boolean loadingData = false;//数据是否正在加载中
    private boolean loadEnd = false;//全部数据是否都加载完毕
    /**
     * Key of the latest request, set in startLoadMasterData. Replies made for any other key are
     * discarded in onPostExecute.
     */
    private String params = "";//请求参数
    private AMapLocation mNowLocation;//当前位置

    /**
     * A request key is a prefix plus order; the third tab gives "w" + "1" = "w1".
     */
    private String []tabOrderPrefixes = new String[]{"k", "z", "w", "j"};//各tab对应的排序参数
    private String order = "1";//排序参数后缀
    public  int currentTab = 0;//选中的第几个tab

    private AsyncTask<Void, Void, BaseMastListInfo> nowTask;//当前的请求任务

    private LocalEventBusManager mLocalEventBusManager;

    @Override
    public void onDestroy() {
        // Undoes the register done in loadData.
        if(mLocalEventBusManager!=null)
            mLocalEventBusManager.getmCityEventBus().unregister(this);
        if(nowTask!=null)// a removed tab (the main screen recreated) shows no late reply on its gone views
            nowTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void loadData() {

        // Registers this fragment so onEventMainThread below receives selected city names.
        mLocalEventBusManager = LocalEventBusManager.getInstance();
        mLocalEventBusManager.getmCityEventBus().register(this);

        // The first tab's key, "k1".
        params = tabOrderPrefixes[0] + order;
        // Checked before the listener is set below, so it does not fire onCheckedChanged and start
        // a second request.
        radio0.setChecked(true);
        mInfos = new ArrayList<MasterInfo>();
        mAdapter = new MasterListAdapter();
        mAdapter.setMasterInfos(mInfos);
        // Try-again retries the page after the entries already shown.
        loadMoreView = new LoadMoreView(getActivity()) {
            @Override
            public void tryAgain() {
                startDoLoadMasterListData(params, mInfos.size());
            }
        };
        // The layout's own load-more is turned off, so onLoadMore stays empty. Paging is driven by
        // the scroll listener and the footer's try-again.
        mPullDownListViewLayout.setMore(false);
        mPullDownListViewLayout.setAutoLoadMore(false);
        // Replaces the injected list field with the list inside the pull-down layout, so the
        // adapter and footer go on the list that layout manages.
        mLlistView = mPullDownListViewLayout.mListView;
        mPullDownListViewLayout.setRefreshListioner(this);
        // Added before setAdapter, which older Android versions require for footers. The false
        // keeps the footer from being selectable.
        mLlistView.addFooterView(loadMoreView, null, false);
        mLlistView.setAdapter(mAdapter);
        mContentLayout.setOnReloadCallback(this);
        mLlistView.setDividerHeight(Util.dip2px(getActivity(), 9));
        // Reaching the end asks for the next page. startDoLoadMasterListData ignores it while a
        // load runs or after loadEnd.
        mLlistView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {
            @Override
            public void loadMoreWhenScrollToEnd() {
                startDoLoadMasterListData(params, mInfos.size());
            }
        }));

        tabRadioGroup.setOnCheckedChangeListener(this);
        setTextViewClickColor();
        startLoadDataFirst(params);
    }

    /**
     * 设置选中不同颜色
     */
    public void setTextViewClickColor() {
        // Parses the selector XML into one ColorStateList shared by all four tabs. If parsing
        // fails, the error is only logged and the tabs keep their default text colors.
        XmlPullParser xrp = getResources().getXml(R.drawable.tab_text_selector);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            radio0.setTextColor(csl);
            radio1.setTextColor(csl);
            radio2.setTextColor(csl);
            radio3.setTextColor(csl);

        } catch (Exception e) {
            DLog.e(TAG, "error = " + e);
        }
    }


    /**
     * 发起定位，并在定位结束后，更新当前的显示数据
     */
    @UiThread
    public void requestNowLocation() {
        DLog.v(TAG, "开始定位");
        // On success the location is kept in mNowLocation, which later requests pass to the
        // server, and the first page is reloaded.
        LocationControlManager.getInstance().requestLocation(new LocationControlManager.OnResult() {
            @Override
            public void getLocationResult(AMapLocation location) {
                if (location != null) {
                    DLog.v(TAG, "定位成功" + location.getCity());
                    mNowLocation = location;
                    //------开始定位成功，发起数据的加载工作
                    startLoadDataFirst(params);
                } else {
                    DLog.v(TAG, "定位失败");
                    mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
                }
            }
        });
    }

    /**
     * 得到首次获取的结果
     *
     * @param mbBaseMastListInfo 首页请求的返回结果
     */
    @UiThread
    void getResultData(BaseMastListInfo mbBaseMastListInfo) {

        loadingData = false;
        mPullDownListViewLayout.onRefreshComplete();

        // Used as the empty view only for a null reply or one whose code is not "SUCCESS".
        View v = View.inflate(getActivity(), R.layout.load_empty, null);
        if (mbBaseMastListInfo == null) {
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
        } else {
            if (!mbBaseMastListInfo.getCode().equals("SUCCESS")) {
                mContentLayout.setLoadEmptyView(v);
                mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
            } else {
                // Null data and empty data both return before the list is cleared, so the adapter
                // keeps its old entries behind the failed or empty layer.
                if (mbBaseMastListInfo.getData() == null) {
                    mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
                    return;
                } else {
                    if (mbBaseMastListInfo.getData().size() == 0) {
                        mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
                        return;
                    }
                }
                // A short first page means there is nothing more to page, e.g. 4 items hide the
                // footer.
                if (mbBaseMastListInfo.getData().size() < PAGE_SIZE) {
                    loadMoreView.setVisibility(View.GONE);
                    loadEnd = true;
                }
                // Clears before adding, so a first page replaces the list, and setSelection(0)
                // below scrolls back to the top.
                mInfos.clear();
                //准备显示列表
                mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
                //给适配器绑定数据
                mInfos.addAll(mbBaseMastListInfo.getData());
                mAdapter.notifyDataSetChanged();
                mLlistView.setSelection(0);
            }

        }
    }

    /**
     * 得到加载更多的数据
     */
    @UiThread
    void getLoadMoreResultData(BaseMastListInfo mbBaseMastListInfo) {
        loadingData = false;
        // Unlike the first page, the reply code is not checked here; only null reply or null data
        // shows the try-again button.
        if (mbBaseMastListInfo == null) {
            loadMoreView.showTryAgainButton(true);
        } else {
            if (mbBaseMastListInfo.getData() == null) {
                loadMoreView.showTryAgainButton(true);
            } else {
                // Items are appended even when the page is short, e.g. 20 shown plus 3 returned
                // gives 23 and ends paging.
                if (mbBaseMastListInfo.getData().size() < PAGE_SIZE) {
                    loadMoreView.setVisibility(View.GONE);
                    loadEnd = true;
                }
                mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
                //给适配器绑定数据
                mInfos.addAll(mbBaseMastListInfo.getData());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取数据
     * ---先比较传入的请求参数与当前的请求参数
     * -----1.如果不相同，直接开始加载数据
     * -----2.如果相同，只有在未加载中且数据未加载完时才开始加载
     *
     * @param nowParams 启动请求时候的请求关键词参数
     * @param startIndex 请求开始的下标
     */
    @UiThread
    public void startDoLoadMasterListData(String nowParams, final int startIndex) {
        DLog.v(TAG, "nowParams = " + nowParams + "----params = " + params);
        // A new key loads at once, ignoring loadingData and loadEnd, because the old key's results
        // no longer matter.
        if (!nowParams.equals(params)) {
            DLog.v(TAG, "类型不同，开始加载数据" + nowParams);
            nowTask = startLoadMasterData(nowParams, "" + startIndex);
        } else {
            //-----先去判断是否正在加载数据
            if (!loadingData) {
                //------再判断数据是否已经加载完成
                if (!loadEnd) {
                    //-----开始加载数据
                    loadingData = true;
                    DLog.v(TAG, "类型相同,开始加载数据");
                    nowTask = startLoadMasterData(nowParams, "" + startIndex);
                } else {
                    DLog.v(TAG, "已经加载完数据");
                }
            } else {
                DLog.v(TAG, "已经在加载数据中。。。");
            }
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh is ignored while any request is still running; its pull indicator is closed at once.
        if (!loadingData) {
            startLoadDataFirst(params);
        } else {
            DLog.v(TAG, "正在加载数据");
            mPullDownListViewLayout.onRefreshComplete();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * 点击重新加载数据
     */
    @Override
    public void onReload() {
        startLoadDataFirst(params);
    }

    public void onEventMainThread(String city) {
        DLog.v(TAG, "收到选择" + city + "城市信息，开始重新请求数据");
        startLoadDataFirst(params);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to its tab index 0 to 3 by position in tabsID.
        currentTab = Arrays.binarySearch(tabsID, checkedId);
        // params still holds the previous key here; it changes only when startLoadMasterData runs.
        DLog.v(TAG, "当前请求参数为" + params);
        // Builds the new key from the tab prefix and order, e.g. tab 1 gives "z1".
        startLoadDataFirst(tabOrderPrefixes[currentTab] + order);
    }

    /**
     * 开始加载第一次请求的数据
     *
     * @param nowParams 请求参数
     */
    private void startLoadDataFirst(String nowParams) {
        // Flags are reset so a first page can load even after paging ended or while a previous
        // request was marked running.
        loadingData = false;
        loadEnd = false;
        loadMoreView.setVisibility(View.VISIBLE);

        if (nowTask != null) {
            // A cancelled task runs onCancelled instead of onPostExecute, so its reply is never
            // shown.
            nowTask.cancel(true);
        }
        startDoLoadMasterListData(nowParams, 0);
    }

    /**
     * 启动异步任务请求列表数据
     *
     * @param requestParams 请求参数
     * @param index 请求开始的下标
     */
    private AsyncTask<Void, Void, BaseMastListInfo> startLoadMasterData(final String requestParams, final String index) {
        // Updated before the task starts, so any older task still running will see a different key
        // when it finishes and drop its reply.
        this.params = requestParams;
        AsyncTask<Void, Void, BaseMastListInfo> task = new AsyncTask<Void, Void, BaseMastListInfo>() {
            @Override
            protected void onPreExecute() {
                // Only a first-page request switches the whole content area to the loading layer.
                // Load-more requests keep the list visible.
                if (index.equals("0")) {
                    mContentLayout.setViewLayer(ContentLayout.LAYER_LOADING);
                }
                loadingData = true;
                super.onPreExecute();
            }

            @Override
            protected BaseMastListInfo doInBackground(Void... voids) {
                // Runs off the UI thread with the last chosen city, the current key, the last
                // location (null until a location is found), the start index and "10".
                return GetMasterListNet.getMasterListData(CacheCityManager.getInstance().getLastCity(),
                        requestParams, mNowLocation, index, PAGE_SIZE+"");
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled task clears the flags so later first-page or paging requests are not
                // blocked.
                loadingData = false;
                loadEnd = false;
            }

            @Override
            protected void onPostExecute(BaseMastListInfo result) {
                super.onPostExecute(result);
                loadingData = false;
                // Ignores replies made for an older key, e.g. a "k1" reply arriving after the user
                // switched to the "z1" tab.
                if (!requestParams.equals(params)) {
                    DLog.v(TAG, "请求与返回参数不一样，无需更新界面");
                } else {
                    if (index.equals("0")) {
                        getResultData(result);
                    } else {
                        getLoadMoreResultData(result);
                    }
                }
            }
        };

        // Runs on the shared thread pool, so requests can overlap, which is why replies are
        // matched against params.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
