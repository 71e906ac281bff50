/*
 * Lists the signed-in user's reservation orders in an expandable list with at most two sections,
 * and handles actions raised from the rows. init registers on two event buses, builds the adapter
 * over lists that are later refilled in place, and loads orders in the background by the account's
 * mobile number. Confirmed requests arrive as OrderInfo events, are sent in the background, and on
 * success trigger a reload. Comment results arrive as BaseResultInfo events and only produce a
 * toast.
 */
package com.fenremex.master.gui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.ContentLayout;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseOrderInfoList;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.LoginInfo;
import com.fenremex.master.model.OrderInfo;
import com.fenremex.master.model.RecordGroupInfo;
import com.fenremex.master.net.GetOrderInfoListNet;
import com.fenremex.master.net.LookDecorateNet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reservation_record)
public class ReservationRecordActivity extends BaseMainActivity {

    @ViewById(R.id.contentLayout)
    public ContentLayout mContentLayout;
    private RecordListAdapter recordAdapter;
    @ViewById(R.id.recordListView)
    public ExpandableListView mRecordListView;

    private List<RecordGroupInfo> groupList;
    List<List<OrderInfo>> childList;
    public ImageLoaderManager mImageLoaderManager;
    public DisplayImageOptions options;
    private UserAccountManager userAccountManager;
    private Dialog dialog;
    private LocalEventBusManager mLocalEventBusManager;

    @Override
    public void onDestroy() {
        // The null check covers a destroy before init ran, when nothing was registered.
        if (mLocalEventBusManager != null) {
            mLocalEventBusManager.getReservationsBus().unregister(this);
            mLocalEventBusManager.getBaseResultEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @AfterViews
    void init() {
        mLocalEventBusManager = LocalEventBusManager.getInstance();
        // Registering makes this activity the receiver for the onEventMainThread handlers below,
        // which take the adapter's confirmed orders and comment results.
        mLocalEventBusManager.getReservationsBus().register(this);
        mLocalEventBusManager.getBaseResultEventBus().register(this);
        groupList = new ArrayList<>();
        childList = new ArrayList<>();
        mImageLoaderManager = ImageLoaderManager.getInstance();
        // Shows logos with a corner radius of 45, cached in memory and on disk.
        options = new DisplayImageOptions.Builder().
                cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(45))
                .build();
        userAccountManager = UserAccountManager.getInstance();

        dialog = DialogUtil.createLoadingDialog(this);
        // The adapter holds these same list objects, so getOrderInfoResult refills them in place.
        // The two setter calls repeat what the constructor already set.
        recordAdapter = new RecordListAdapter(this, groupList, childList, mImageLoaderManager, options, dialog);
        recordAdapter.setChildList(childList);
        recordAdapter.setGroupList(groupList);
        mRecordListView.setAdapter(recordAdapter);
        mRecordListView.setGroupIndicator(null);
        LoginInfo loginInfo = userAccountManager.getLoginInfo();
        // Requires login info with data, because the mobile number is read without null checks.
        doOrdreInfo(loginInfo.getData().getMobile());
    }

    @Background
    public void doOrdreInfo(String phoneNum) {
        // Runs the blocking request off the UI thread and hands its result, which may be null, to
        // the UI-thread handler.
        getOrderInfoResult(GetOrderInfoListNet.getOrderInfoListData(phoneNum));
    }

    @UiThread
    public void getOrderInfoResult(BaseOrderInfoList orderInfoList) {
        // A null result or empty data uses LAYER_LOAD_EMPTY with the "no reservations" text. A
        // non-SUCCESS code uses LAYER_LOAD_FAILD.
        View v = View.inflate(this, R.layout.load_empty, null);
        if (orderInfoList == null) {
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            titleTextView.setText("亲，不好意思，您还没有预约队长哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
            return;
        }
        // A failed code reuses the empty view with its layout's default text, but selects the
        // failure layer.
        if (!orderInfoList.getCode().equals("SUCCESS")) {
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_FAILD);
            return;
        }
        if (orderInfoList.getData() == null) {
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            titleTextView.setText("亲，不好意思，您还没有预约队长哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
            return;
        }
        if (orderInfoList.getData().getTjlist() == null && orderInfoList.getData().getZxlist() == null) {
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            titleTextView.setText("亲，不好意思，您还没有预约队长哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
            return;
        }
        // The check above catches only two null lists. This one also covers empty lists, for
        // example one list null and the other of size zero.
        if ((orderInfoList.getData().getTjlist() == null || orderInfoList.getData().getTjlist().size() == 0)
                && (orderInfoList.getData().getZxlist() == null || orderInfoList.getData().getZxlist().size() == 0)) {
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            titleTextView.setText("亲，不好意思，您还没有预约队长哦。");
            mContentLayout.setLoadEmptyView(v);
            mContentLayout.setViewLayer(ContentLayout.LAYER_LOAD_EMPTY);
            return;
        }
        // The lists are cleared only after validation passes, so a failed reload leaves the
        // previous groups in the adapter behind another layer.
        groupList.clear();
        childList.clear();
        mContentLayout.setViewLayer(ContentLayout.LAYER_CONTENT);
        // When both sections exist, the decorate section is group 0. Groups and child lists are
        // added in pairs to keep their indexes aligned.
        if ((orderInfoList.getData().getZxlist() != null) && (orderInfoList.getData().getZxlist().size() > 0)) {
            groupList.add(new RecordGroupInfo(R.drawable.icon_decorate2, "找他装修"));
            childList.add(orderInfoList.getData().getZxlist());
        }
        if ((orderInfoList.getData().getTjlist() != null) && (orderInfoList.getData().getTjlist().size() > 0)) {
            groupList.add(new RecordGroupInfo(R.drawable.icon_recommended, "示例网为您推荐"));
            childList.add(orderInfoList.getData().getTjlist());
        }

        recordAdapter.notifyDataSetChanged();
        // Every group is expanded after each load, so all orders show without tapping headers.
        for (int i = 0; i < groupList.size(); i++) {
            mRecordListView.expandGroup(i);
        }
    }


    /**
     * 申请量房
     */
    public void onEventMainThread(OrderInfo order) {
        // getLookDecorate dismisses this loading dialog when the background request returns.
        dialog.show();
        doLookDecorate(order);
    }

    @Background
    void doLookDecorate(OrderInfo order) {
        getLookDecorate(LookDecorateNet.doLookDecorate(order));
    }

    @UiThread
    void getLookDecorate(BaseResultInfo baseResultInfo) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        UserAccountManager.getInstance().setLoginng(false);
        if (baseResultInfo == null) {
            Util.showToast(this, "申请装修失败");
            return;
        }
        if (!baseResultInfo.getCode().equals("SUCCESS")) {
            Util.showToast(this, "申请装修失败，错误原因：" + baseResultInfo.getMsg());
            return;
        }
        Util.showToast(this, "申请装修成功");

        LoginInfo loginInfo = userAccountManager.getLoginInfo();
        // On success the whole list is reloaded so the order's new state shows.
        doOrdreInfo(loginInfo.getData().getMobile());
    }

    /**
     * 点评回复
     */
    public void onEventMainThread(BaseResultInfo baseResultInfo) {
        // Receives the result posted by the adapter's comment worker and forwards it to the
        // UI-thread handler.
        getCommentResult(baseResultInfo);
    }

    @UiThread
    void getCommentResult(BaseResultInfo baseResultInfo) {
        // The adapter's worker also dismisses this shared dialog, so it may already be closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        UserAccountManager.getInstance().setLoginng(false);
        if (baseResultInfo == null) {
            Util.showToast(this, "量房点评失败");
            return;
        }
        if (!baseResultInfo.getCode().equals("SUCCESS")) {
            Util.showToast(this, "量房点评失败，错误原因：" + baseResultInfo.getMsg());
            return;
        }
        Util.showToast(this, "量房点评成功");

    }

    /**
     * Starts the generated subclass. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ReservationRecordActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
