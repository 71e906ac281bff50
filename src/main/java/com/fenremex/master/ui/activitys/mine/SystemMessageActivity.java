/*
 * Lists system messages in a pull-to-refresh RecyclerView, loading them a page at a time through
 * ApiAction and caching each page under a key built from the page index and page size. onCreate
 * starts the first request and onReload repeats it. onSuccess posts a MessageReadEvent(false) on
 * the global event bus. Tapping a message opens its detail screen, marks it read locally and posts
 * a MessageReadEvent saying whether any loaded message is still unread.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.business.common.event.MessageReadEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.SystemMessageInfo;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.base.ABaseRecyclerViewPtrActivity;
import com.fenremex.master.ui.widget.CustomPtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 功能描述：通知消息
 */
public class SystemMessageActivity extends ABaseRecyclerViewPtrActivity<SystemMessageInfo, SystemMessageInfo.SystemMessage> {

    @Override
    protected CommonRecyclerAdapter initRecyclerView(RecyclerView mRecyclerView) {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets 10dp, converted to pixels, above, left and right but none below,
                // so the gap between rows comes only from the top offset.
                outRect.top = SystemUtility.dip2px(BaseApplication.getInstance(), 10);
                outRect.right = SystemUtility.dip2px(BaseApplication.getInstance(), 10);
                outRect.left = SystemUtility.dip2px(BaseApplication.getInstance(), 10);
            }
        });
        //设置RecyclerView管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SystemMessageActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        return new MessageListAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestData();
        titleBarLayout.setTitleText(R.string.system_message);
        //设置加载空视图
        View emptyView = View.inflate(this, R.layout.item_collect_no_result, null);
        ((TextView) emptyView.findViewById(R.id.item_no_result_tv)).setText("暂无消息");
        // Replaces the default empty view with one reading "no messages yet" when a load returns
        // nothing.
        mContentLayout.setLoadEmptyView(emptyView);
    }

    @Override
    protected void configPtr(PtrClassicFrameLayout frame) {
        super.configPtr(mPtr);
        // The custom header is both set as the frame's header view and registered as a UI handler,
        // so it receives the pull and refresh state changes it draws.
        CustomPtrHeader header = new CustomPtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
    }

    @Override
    protected void onSuccess() {
        EventBusManager.getInstance().getGlobaEventBus().post(new MessageReadEvent(false));
    }

    @Override
    protected int getCacheTime() {
        return 10;
    }

    @Override
    protected SystemMessageInfo loadData(int defaultPageSize, int pageIndex) {
        return ApiAction.getSystemMessageList(defaultPageSize, pageIndex);
    }

    @Override
    protected String getCacheKey() {
        // With pageIndex 1 and defaultPageSize 20 the key ends in "pageIndex1pagesize20", so each
        // page and size is cached separately.
        return getClass().getName() + "pageIndex" + pageIndex + "pagesize" + defaultPageSize;
    }

    @Override
    public void onReload() {
        requestData();
    }

    private class MessageListAdapter extends CommonRecyclerAdapter<SystemMessageInfo.SystemMessage> {

        @Override
        public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CommonRecyclerViewHolder(View.inflate(BaseApplication.getInstance(), R.layout.item_message, null));
        }

        @Override
        public void onBindViewHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, final int position) {
            final SystemMessageInfo.SystemMessage message = datas.get(position);
            if (message == null) {
                return;
            }
            final TextView content = commonRecyclerViewHolder.getView(R.id.item_message_content_tv);
            TextView time = commonRecyclerViewHolder.getView(R.id.item_message_time_tv);
            content.setText(message.title);
            time.setText(message.createTimeStr);
            // isRead 0 means unread and is drawn black; any other value uses the hint color.
            if (message.isRead == 0) {
                content.setTextColor(getResources().getColor(R.color.black));
            } else {
                content.setTextColor(getResources().getColor(R.color.hint_text_color));
            }
            commonRecyclerViewHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getLaunchIntent(MessageDetailActivity.class);
                    intent.putExtra("id", message.id);
                    // The extra carries the read state from before the tap, because the message is
                    // marked read only after the intent is filled.
                    intent.putExtra("isread", message.isRead);
                    startActivity(intent);
                    message.isRead = 1;
                    // Redraws only this row in the read color before the whole list is scanned for
                    // remaining unread messages.
                    notifyItemChanged(position);
                    checkHasNoRead();
                }
            });
        }

        private void checkHasNoRead() {
            // Stops at the first unread message and posts true; posts false once every loaded
            // message is read, for example right after tapping the last unread row.
            boolean hasNoread = false;
            for (SystemMessageInfo.SystemMessage message : datas) {
                if (message.isRead == 0) {
                    hasNoread = true;
                    break;
                }
            }
            EventBusManager.getInstance().getGlobaEventBus().post(new MessageReadEvent(hasNoread));
        }

    }
}
