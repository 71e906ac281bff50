/*
 * Shows the friends the user has invited as a paged list, loading 20 rows per request from a
 * server query. afterView backs the adapter with the shared list mlist, shows the loading state
 * and asks for offset 0. Load-more asks for the next offset, and retry starts again at 0. Each
 * request stores its offset in curIndex. The callback reads that field to decide between replacing
 * and appending rows, and whether a failure should show the error view.
 */
package com.fenremex.master.ui.activitys.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.Friend;
import com.fenremex.master.model.entity.FriendInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.ABasePtrListActivity;
import com.fenremex.master.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已邀请好友
 */
public class InviteListActivity extends ABasePtrListActivity implements BaseContentLayout.OnRetryCallback {
    /**
     * Its row count doubles as the offset for the next page request.
     */
    private InviteAdapter inviteAdapter;

    @ViewInject(id = R.id.listView)
    private ListView listView;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout mBaseContentLayout;

    /**
     * Read by the request callback when the response arrives, not captured when the request
     * starts.
     */
    private int curIndex;

    private List<Friend> mlist = new ArrayList<>();

    @Override
    public void afterView() {
        inviteAdapter = new InviteAdapter(this, mlist);
        initListView(null,listView,inviteAdapter);

        mBaseContentLayout.setOnRetryCallback(this);
        // This loading state stays until the callback switches to content, empty or error.
        mBaseContentLayout.showLoading();
        getInviteList(0);


    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onLoadMore() {
        // The offset equals the rows already shown. After two full pages the count is 40, so the
        // next request asks for start 40.
        getInviteList(inviteAdapter.getCount());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_invite_list;
    }

    public void getInviteList(int index) {
        curIndex = index;
        // The server receives start as a row offset and pageSize as a fixed 20.
        Map<String, Object> params = new HashMap<>();
        params.put("start", index);
        params.put("pageSize", 20);
        AsyncTask<Map<String, Object>, Void, FriendInfo> task = new AsyncTask<Map<String, Object>, Void, FriendInfo>() {
            @Override
            protected FriendInfo doInBackgroundSafely(Map<String, Object>... maps) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://main.service.example/main/myInvite/v/query", maps[0]);
                Log.e(this, "  好友类表 " + rawJsonString);
                // A null body becomes a null FriendInfo, which the callback treats as a network
                // failure.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString,FriendInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(FriendInfo baseResuInfo, Exception e) throws Exception {
                if(baseResuInfo != null){
                    if(ResultCode.isSuccess(baseResuInfo.code)){
                        // Offset 0 means a first load or a retry, so the returned rows replace the
                        // list. Any other offset appends them.
                        if(curIndex == 0){
                            inviteAdapter.setData(baseResuInfo.getData());
                        }else{
                            inviteAdapter.addData(baseResuInfo.getData());
                        }

                        // A successful first load with no rows shows the empty message instead of
                        // a blank list.
                        if(inviteAdapter.getCount()>0){
                            mBaseContentLayout.showContent();
                        }else{
                            mBaseContentLayout.showEmpty("您还没有邀请成功的好友");
                        }

                    }else{
                        // On a non-success code, rows already on screen stay. The empty message
                        // appears only when nothing is listed.
                        if(inviteAdapter.getCount() == 0)
                            mBaseContentLayout.showEmpty("您还没有邀请成功的好友");
                    }
                }else{
                    // A failed later page leaves the loaded rows in place. Only a failed first
                    // page replaces the list with the error view.
                    if(curIndex == 0)
                        mBaseContentLayout.showError();
                    Log.e(this,"  好友类表 showError");
                }
            }
        };
        task.execute(params);
    }

    @Override
    public void OnRetry() {
        // Retrying from 0 makes the result replace whatever the adapter holds.
        getInviteList(0);
    }

    public class InviteAdapter extends CommonAdapter<Friend> {
        /**
         * The logo stands in while loading, for an empty URI and on failure. Loaded avatars are
         * cached in memory and on disk.
         */
        public DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.logo)
                .showImageForEmptyUri(R.mipmap.logo)
                .showImageOnFail(R.mipmap.logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public InviteAdapter(Context context, List<Friend> datas) {
            super(context, datas);
        }

        @Override
        public void bindData(int position, ViewHolder holder) {
            TextView name = holder.getView(R.id.name);
            ImageView avatar = holder.getView(R.id.user_avatar);
            // Each row shows the friend's name and loads the logo URL into the avatar view.
            name.setText(mDatas.get(position).getFriendName());
            ImageLoaderUtil.displayImage(mDatas.get(position).getLogo(), avatar, displayImageOptions);


        }

        @Override
        public int getLayoutId() {
            return R.layout.activity_invite_list_item;
        }
    }

    /*****************************************
     ****** startIntent
     *****************************************/
    public static void start(Activity ctx) {
        // Starts the screen with no extras, since it needs none.
        Intent mIntent = new Intent(ctx, InviteListActivity.class);
        ctx.startActivity(mIntent);
    }
}
