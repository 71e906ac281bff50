/*
 * Shows one message's text and creation time. The message id and read flag come from the launching
 * intent. Without an id the screen closes at once. Otherwise getMessageDetail fetches the detail
 * in the background behind a loading dialog. On a failed fetch, the reason is written into the
 * content area and the layout becomes tappable to run the same fetch again. onDestroy passes the
 * stored task to cancelTask and closes a dialog still showing.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.model.entity.MessageDetailInfo;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

public class MessageDetailActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_message_detail_ll)
    private View activity_message_detail_ll;
    @ViewInject(id = R.id.activity_message_detail_time_tv)
    private TextView messageTime;
    @ViewInject(id = R.id.activity_message_detail_content_tv)
    private TextView messageContent;
    private int id;
    private int isRead;
    private AsyncTask asyncTask;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        // Passed to the API unchanged; it is -1 when the extra is absent.
        isRead = intent.getIntExtra("isread", -1);
        if (id == -1) {
            finish();
        } else {
            getMessageDetail(id, isRead);
        }
    }

    private void getMessageDetail(final int id, final int isRead) {
        // Clears any retry listener so taps during a request cannot start another one. A listener
        // is set again only after a failure.
        activity_message_detail_ll.setOnClickListener(null);
        asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, MessageDetailInfo>() {
            @Override
            protected void onPreExecuteSafely() throws Exception {
                super.onPreExecuteSafely();
                showLoadingDialog("正在获取消息...");
            }

            @Override
            protected MessageDetailInfo doInBackgroundSafely(Void... voids) throws Exception {
                // Runs off the main thread, using the final id and isRead captured from the
                // parameters.
                return ApiAction.getMessageDetail(id, isRead);
            }

            @Override
            protected void onPostExecuteSafely(MessageDetailInfo messageDetailInfo, Exception e) throws Exception {
                super.onPostExecuteSafely(messageDetailInfo, e);
                dismissLoadingDialog();
                if (messageDetailInfo != null) {
                    // Only the exact code string "SUCCESS" counts as success. Any other code takes
                    // the failure branch.
                    if("SUCCESS".equals(messageDetailInfo.code)) {
                        try {
                            messageContent.setText(messageDetailInfo.data.content);
                            messageTime.setText(messageDetailInfo.data.createTimeStr);
                        }catch (Exception e1){
                        }
                    } else {
                        showToast(messageDetailInfo.msg);
                        // The server's message goes both into a toast and into the content area,
                        // so the reason stays visible while the screen waits for a retry tap.
                        messageContent.setText(messageDetailInfo.msg);

                        enableRetryOnClick();
                    }
                }else {
                    showToast(R.string.net_error);
                    // Without a response, the network error text fills the content area in place
                    // of the message.
                    messageContent.setText(R.string.net_error);

                    enableRetryOnClick();
                }
            }
        }.execute();
    }

    /**
     * Retries use the id and isRead fields set in onCreate.
     */
    private void enableRetryOnClick() {
        activity_message_detail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageDetail(id, isRead);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask(asyncTask);
        // Closes a loading dialog still open when the screen is destroyed mid-request.
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
