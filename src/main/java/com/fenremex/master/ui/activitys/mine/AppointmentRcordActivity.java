/*
 * Shows the user's appointment records in an expandable list inside a pull-to-refresh frame, and
 * switches a ContentLayout between its content, empty and load-failed layers. onCreate sets up the
 * empty view, adapter and pull handler, starts the first load and registers on the global event
 * bus. Pull-down and the ContentLayout reload callback both go through requestData, which allows
 * only one request at a time through isRequesting. The task's result goes to processResult, which
 * picks the layer to show. A ReviewsSuccessEvent updates one record in the adapter without a
 * reload, and onDestroy unregisters and cancels the task.
 */
package com.fenremex.master.ui.activitys.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.AppointmentRcordAdapter;
import com.fenremex.master.business.common.event.ReviewsSuccessEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.AppointmentRcordInfo;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.ContentLayout;
import com.fenremex.master.ui.widget.CustomPtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class AppointmentRcordActivity extends BaseActivity implements ContentLayout.OnReloadCallback {


    @ViewInject(id = R.id.activity_rcord_ptr)
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @ViewInject(id = R.id.activity_rcord_content)
    private ContentLayout contentLayout;

    @ViewInject(id = R.id.activity_rcord_expandable_listview)
    private ExpandableListView mEListView;

    private AppointmentRcordAdapter appointmentRcordAdapter;

    /**
     * True from the start of requestData until the task's onPostExecuteSafely runs, so a pull-down
     * or a reload cannot start a second, overlapping load.
     */
    private boolean isRequesting;
    /**
     * Holds the most recent load task so onDestroy can cancel it.
     */
    private AsyncTask asyncTask;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_appointment_rcord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initEvent creates the adapter that processResult later fills, so it runs before the
        // first request is started.
        initEvent();
        requestData();
        // Registering is what lets onEventMainThread receive ReviewsSuccessEvent; the unregister
        // in onDestroy is its pair.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Drops pending messages and runnables queued on the pull frame's handler; any
            // exception here, for example from a missing handler, is swallowed so the unregister
            // and the cancel below still run.
            ptrClassicFrameLayout.getHandler().removeCallbacksAndMessages(null);
       }catch(Exception e){
        }
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
        cancelTask(asyncTask);
    }

    private void initEvent() {

        //设置无数据的view
        View emptyView = View.inflate(this, R.layout.item_collect_no_result, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.item_no_result_tv);
        textView.setText(R.string.no_appointment_record);
        contentLayout.setLoadEmptyView(emptyView);

        //设置ExpandableListView
        mEListView.setGroupIndicator(null);
        appointmentRcordAdapter = new AppointmentRcordAdapter(this, mEListView);
        mEListView.setAdapter(appointmentRcordAdapter);
        //阻止分组的默认展开行为
        mEListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group-header click, so tapping a header never
                // toggles that group.
                return true;
            }
        });


        contentLayout.setOnReloadCallback(this);

        //设置下拉控件
        CustomPtrHeader header = new CustomPtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ptrClassicFrameLayout.setHeaderView(header);
        // The header is added both as the header view and as a UI handler so it receives the
        // pull-progress callbacks it draws from.
        ptrClassicFrameLayout.addPtrUIHandler(header);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    public void requestData() {
        // When a load is already running, the pull header is reset with refreshComplete so its
        // spinner does not hang, and no second task is created.
        if (isRequesting) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        isRequesting = true;

        asyncTask = new CacheAsyncTask<Void, Void, AppointmentRcordInfo>(this, getClass().getName(), 5) {


            @Override
            protected AppointmentRcordInfo doConnectNetwork(Void... params) throws Exception {

                return ApiAction.getAppointmentRcord();
            }

            @Override
            protected void onPostExecuteSafely(AppointmentRcordInfo appointmentRcordInfo, Exception e) throws Exception {
                super.onPostExecuteSafely(appointmentRcordInfo, e);
                // The flag and the pull header are reset on every outcome, including a null
                // result, so later pulls and reloads are not blocked.
                isRequesting = false;
                ptrClassicFrameLayout.refreshComplete();

                processResult(appointmentRcordInfo);
            }

        }.execute();


    }


    /**
     * 评论成功后更新对应记录的状态
     */
    public void onEventMainThread(ReviewsSuccessEvent event) {
        // Guards against an event that arrives before initEvent has created the adapter.
        if (event != null && appointmentRcordAdapter != null) {
            appointmentRcordAdapter.onRevewsSuccess(event.uid);
        }
    }

    /**
     * A null result selects the load-failed layer; a code other than SUCCESS selects the empty
     * layer, the same layer as a successful reply whose lists are both empty. Content is shown
     * when either list has items, e.g. an empty zxlist with two tjlist entries still fills the
     * adapter.
     */
    private void processResult(AppointmentRcordInfo appointmentRcordInfo) {
        if (appointmentRcordInfo != null) {
            if ("SUCCESS".equals(appointmentRcordInfo.code)) {
                //请求成功、处理列表
                if ((appointmentRcordInfo.zxlist != null && !appointmentRcordInfo.zxlist.isEmpty())
                        || (appointmentRcordInfo.tjlist != null && !appointmentRcordInfo.tjlist.isEmpty())) {
                    //有数据
                    appointmentRcordAdapter.setData(appointmentRcordInfo.zxlist, appointmentRcordInfo.tjlist);
                    contentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
                } else {
                    //没有数据显示无预约记录
                    contentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
                }
            } else {
                contentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
            }
        } else {
            contentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
        }
    }

    @Override
    public void onReload() {
        // Goes through requestData so the in-flight guard also applies to reloads.
        requestData();
    }


}
