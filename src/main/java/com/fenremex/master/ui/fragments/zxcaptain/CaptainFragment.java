/*
 * Shows a pull-to-refresh, pageable list of MasterInfo entries for the currently chosen city,
 * sorted by a code built from the top radio buttons. afterView reads the saved city and wires the
 * title bar, the sort buttons and the list. It then either opens the city picker or starts the
 * first load through CaptainListRequestor. The requestor reports back through the LoadDataCallback
 * methods, which use curIndex to choose between replacing and appending rows, and between
 * full-screen and toast feedback. City changes arrive as LocationEvent posts on EventBus and
 * trigger a reload from offset zero.
 */
package com.fenremex.master.ui.fragments.zxcaptain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.CaptainAdapter;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.model.entity.MasterList;
import com.fenremex.master.support.http.LoadDataCallback;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.captain.ValidateOrderUtil;
import com.fenremex.master.ui.activitys.city.CityLocationActivity;
import com.fenremex.master.ui.activitys.city.LocationEvent;
import com.fenremex.master.ui.activitys.mine.RecWebActivity;
import com.fenremex.master.ui.fragments.base.ABasePtrListFragment;
import com.fenremex.master.ui.widget.BaseContentLayout;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaptainFragment extends ABasePtrListFragment<MasterInfo> implements View.OnClickListener, LoadDataCallback<MasterList>, BaseContentLayout.OnRetryCallback {
    @ViewInject(id = R.id.captain_lv)
    private ListView captainListView;
    @ViewInject(id = R.id.captain_ptr)
    private PtrClassicFrameLayout mPtrFrameLayout;
    @ViewInject(id = R.id.title_bar)
    private TitleBarLayout mTitleBarLayout;
    private TextView leftTextView;
    private TextView rightTextView;
    /**
     * Offset of the request in flight. A value of 0 means a fresh load: onSuccess then replaces
     * rather than appends, and onError, onNonet and onEmpty may take over the whole content area.
     */
    private int curIndex;

    private String curCity;
    private BaseContentLayout mContentLayout;
    private LocationControlManager mLocationManager;
    private CaptainListRequestor listRequestor;
    private CacheAsyncTask<Map<String, Object>, Void, MasterList> task;
    private boolean isLoading;

    @ViewInject(id = R.id.captain_top_nav_bar)
    private RadioGroup navBar;
    // 排序项
    private String paramsTypes[] = {"k", "z", "w", "j"};
    // 排序方向
    private String orderTypes[] = {"1", "2"};
    /**
     * Starts as paramsTypes[0] + orderTypes[0], the same value the first sort button sets.
     */
    private String curParams = "k1";

    /**
     * Set only by the wage button and null at start, so its first click picks orderTypes[1]. Other
     * buttons leave it untouched, so coming back to wage continues the toggle from its last state.
     */
    private String curOrderType;

    @ViewInject(id = R.id.captain_top_nav_reputation_cb)
    private RadioButton reputation_cb;// 信誉
    @ViewInject(id = R.id.captain_top_nav_volume_cb)
    private RadioButton volume_cb;// 人气
    @ViewInject(id = R.id.captain_top_nav_workage_cb)
    private RadioButton workage_cb;// 工龄

    @ViewInject(id = R.id.captain_top_nav_wage_cb)
    private RadioButton wage_cb;// 价位

    /**
     * Backing list handed to CaptainAdapter in afterView.
     */
    private List<MasterInfo> mlist = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(mActivity, R.layout.fragment_captain, null);
        mContentLayout = (BaseContentLayout) view.findViewById(R.id.layout_content);
        return view;
    }

    @Override
    public void afterView(View view) {
        // Paired with the unregister in onDestroyView, and needed so that onEventMainThread
        // receives LocationEvent posts.
        EventBus.getDefault().register(this);
        //获取当前选择的城市，通过定位获得的城市
        mLocationManager = LocationControlManager.getInstance();
        // May be null or empty when no city has been saved yet, which decides the branch further
        // down.
        curCity = mLocationManager.getLastCity();
        Log.d("CaptainFragment", "cacheCity=" + curCity);
        //更改标题栏
        initTitle();
        //初始化顶部导航栏
        initNavBar();
        //初始化刷新组件
        initListView(mPtrFrameLayout, captainListView, new CaptainAdapter(mActivity, mlist));
        // Clears any earlier scroll listener, then installs one that pauses image loading while
        // scrolling or flinging and passes scroll events on to this fragment.
        captainListView.setOnScrollListener(null);
        captainListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        mContentLayout.setOnRetryCallback(this);
        //初始化数据请求
        listRequestor = new CaptainListRequestor(getActivity(), this);
        // 缓存时间3秒
        listRequestor.setCacheTime(3);
        // Without a city there is nothing to query, so the city picker opens instead. The list
        // then loads once a LocationEvent arrives.
        if (TextUtils.isEmpty(curCity)) {
            CityLocationActivity.start(getActivity());
        } else {
            //显示加载中，执行onRefresh方法
            mContentLayout.showLoading();
            onRefresh(null);
        }
        //判断GPS定位是否是当前城市，给出定位提示
        checkCity();
    }

    private void initTitle() {
        leftTextView = mTitleBarLayout.getLeftTextView();
        // A null city shows the choose-city prompt, while an empty string is shown as is.
        leftTextView.setText(curCity != null ? curCity : getString(R.string.choice_city));
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_position, 0, 0, 0);
        leftTextView.setCompoundDrawablePadding(8);
        rightTextView = mTitleBarLayout.getRightTextView();
        rightTextView.setText(R.string.want_renovate);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Scrolls to the top and starts the refresh header programmatically, so the refresh runs with
     * the curParams that navBarClick has just set.
     */
    public void autoRefreshWhenNavClick() {
        captainListView.setSelection(0);//每当点击nav后，回到顶部
        mPtrFrameLayout.autoRefresh(true);
    }

    private void initNavBar() {
        reputation_cb.setOnClickListener(navBarClick);
        volume_cb.setOnClickListener(navBarClick);
        workage_cb.setOnClickListener(navBarClick);
        wage_cb.setOnClickListener(navBarClick);
    }

    /**
     * 顶部导航栏
     */
    private View.OnClickListener navBarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.captain_top_nav_reputation_cb://信誉
                    curParams = paramsTypes[0] + orderTypes[0];
                    autoRefreshWhenNavClick();
                    break;
                case R.id.captain_top_nav_volume_cb://人气
                    curParams = paramsTypes[1] + orderTypes[0];
                    autoRefreshWhenNavClick();
                    break;
                case R.id.captain_top_nav_workage_cb://装修工龄
                    curParams = paramsTypes[2] + orderTypes[0];
                    autoRefreshWhenNavClick();
                    break;
                case R.id.captain_top_nav_wage_cb://收费
                    //循环点击触发升降
                    if (orderTypes[1].equals(curOrderType)) {
                        curParams = paramsTypes[3] + orderTypes[0];
                        curOrderType = orderTypes[0];
                        wage_cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_falling, 0);
                    } else {
                        curParams = paramsTypes[3] + orderTypes[1];
                        curOrderType = orderTypes[1];
                        wage_cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_ring, 0);
                    }
                    autoRefreshWhenNavClick();
                    Log.d("", "curParams=" + curParams);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更改城市回调
     *
     * @param mLocationEvent
     */
    public void onEventMainThread(LocationEvent mLocationEvent) {
        String city = mLocationEvent.getCityName();
        // A null city keeps the current one, but the list is still reloaded from offset zero.
        if (city != null) {
            curCity = city;
            leftTextView.setText(city);
        }
        onRefresh(null);
        captainListView.setSelection(0);//每当点击城市后，回到顶部
        mContentLayout.showContentWithLoading();
    }

    /**
     * Ignores the layout argument, so callers pass null. Resetting curIndex to 0 marks the load as
     * a fresh first page.
     */
    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        curIndex = 0;
        listRequestor.loadList(curIndex, curCity, curParams);
    }

    /**
     * Uses the number of rows already shown as the offset, so pageIndex is an item count, not a
     * page number: after two pages of 20 rows, the index is 40.
     */
    @Override
    public void onLoadMore() {
        curIndex = mAdapter.getCount();
        listRequestor.loadList(curIndex, curCity, curParams);
    }

    /**
     * The left title text opens the city picker. The right title text starts the renovation flow,
     * and users who are not logged in are sent to the login screen first.
     */
    @Override
    public void onClick(View v) {
        if (v == leftTextView) {
            CityLocationActivity.start(getActivity());
        } else if (v == rightTextView) {
            if (UserAccountManager.getInstance().isLogined()) {
                validateOrder(null, getActivity());
            } else {
                mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
            }
        }
    }

    /**
     * 是否有正在进行的装修任务，已经接单的任务
     *
     * @param uid
     * @param mContext
     */
    private void validateOrder(String uid, final Activity mContext) {
        // The loading dialog stays up until the validation callback, which dismisses it on both
        // outcomes.
        showLoadingDialog();
        // The uid is passed on as given; the only caller passes null.
        ValidateOrderUtil.validate(uid, new ValidateOrderUtil.ValidateResult() {

            @Override
            public void onValidate(boolean isSuccess, String msg) {
                dismissLoadingDialog();
                if (isSuccess) {// 表示未接单，可以发布装修任务
                    DecorateActivity.startWantDecorate(getActivity());
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Replaces rows on a fresh load and appends them on load-more. A null data list leaves the
     * rows unchanged but still switches to content and notifies the adapter.
     */
    @Override
    public void onSuccess(MasterList responseData) {
        mContentLayout.showContent();
        if (responseData.getData() != null) {
            if (curIndex > 0) {
                mAdapter.addData(responseData.getData());
            } else {
                mAdapter.setData(responseData.getData());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The requestor calls this before the result callbacks, so the refresh header stops and
     * isLoading clears on every outcome.
     */
    @Override
    public void onFinish() {
        isLoading = false;
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * A failed first page replaces the content with the error view. A failed later page shows a
     * toast only when an exception is present, so a bad result code without an exception shows
     * nothing.
     */
    @Override
    public void onError(String errorCode, String msg, Exception e) {
        if (curIndex == 0) {
            mContentLayout.showError();
        } else if (e != null) {
            showToast(ResultCode.handleException(e));
        }
    }

    /**
     * Only a first-page load swaps in the no-network view; later pages stay as they are.
     */
    @Override
    public void onNonet() {
        if (curIndex == 0) {
            mContentLayout.showNonet();
        }
    }

    /**
     * Only an empty first page shows the recommendation view. An empty later page changes nothing,
     * so the rows already shown stay.
     */
    @Override
    public void onEmpty() {
        if (curIndex == 0) {
            // 显示推荐界面
            View view = View.inflate(getActivity(), R.layout.recommend_view, null);
            view.findViewById(R.id.captain_recommend_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String uid;
                    // Requires both the login flag and a user object before reading the uid;
                    // otherwise the login screen opens.
                    if (UserAccountManager.getInstance().isLogined() && UserAccountManager.getUser() != null) {
                        uid = UserAccountManager.getUser().uid;
                        // 推荐
                        Intent mIntent = new Intent(mActivity, RecWebActivity.class);
                        mIntent.putExtra("Title", mActivity.getString(R.string.want_to_decarate_text));
                        // The uid goes into the page address as a query parameter and also into a
                        // separate extra.
                        mIntent.putExtra("Url", "http://203.0.113.10:7085/selRecommendList!selRecommendList.action?uid=" + uid);
                        mIntent.putExtra("uid", uid);
                        startActivity(mIntent);
                    } else {
                        mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                    }
                }
            });
            mContentLayout.showEmpty(view);

        }
    }

    /**
     * Called by the content layout's retry action, and repeats a first-page load with the current
     * city and sort code.
     */
    @Override
    public void OnRetry() {
        onRefresh(null);
    }

    /**
     * 改变城市提示
     */
    public void checkCity() {
        LocationControlManager manager = LocationControlManager.getInstance();
        String lastLocationCity = manager.getLastLocationCity();
        String lastCity = manager.getLastCity();
        // There is nothing to compare when either the located city or the chosen city is missing.
        if (TextUtils.isEmpty(lastLocationCity) || TextUtils.isEmpty(lastCity)) {
            return;
        }
        // Asks the user to switch only when the located city differs from the chosen one.
        if (!lastCity.equals(lastLocationCity)) {
            final BaseDialog baseDialog = new BaseDialog(mActivity);
            baseDialog.setMessageTextSize(16);
            baseDialog.setTitle(getString(R.string.dialog_default_title));
            baseDialog.setMessage(getString(R.string.change_city_tip, lastLocationCity));
            baseDialog.setButton1(mActivity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    baseDialog.dismiss();
                }
            });
            baseDialog.setButton2(mActivity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the located city as the chosen one and posts a LocationEvent. This
                    // fragment's onEventMainThread receives it, updates the title and reloads.
                    baseDialog.dismiss();
                    LocationEvent locationEvent = new LocationEvent();
                    locationEvent.setCityName(lastLocationCity);
                    LocationControlManager.getInstance().setLastCity(lastLocationCity);
                    EventBus.getDefault().post(locationEvent);
                }
            });
            baseDialog.show();
        }

    }
}
