/*
 * Handles Umeng push on the app side: it registers this device's push token with the server and
 * builds the notification for each incoming message. saveToken and bindToken both post the
 * registration id to the same endpoint. saveToken caches the token under DEVICE_TOKEN, and
 * bindToken reads that cache and sets BIND_TOKEN after a success. getNotification signals unread
 * messages over the global event bus and uses a custom layout for builder id 1.
 */
package com.fenremex.master.business.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.fenremex.master.R;
import com.fenremex.master.business.common.event.MessageReadEvent;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;

import java.util.HashMap;

public class UMMHandler extends UmengMessageHandler {
    /**
     * 获取设备 token,上传成功后保存到本地
     *
     * @param ctx
     */
    public static void saveToken(final Context ctx) {
        String localToken = "";
        if (TextUtils.isEmpty(localToken)) {
            Log.d("UMMHandler", "localToken is null");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits three seconds before reading the registration id, and three more
                        // if it is still empty, which gives registration two chances; with no id
                        // after the second try, nothing is posted.
                        Thread.currentThread().sleep(3000);
                        Log.d("UMMHandler", "延迟时间获取token");
                        String mToken = UmengRegistrar.getRegistrationId(ctx);
                        if (TextUtils.isEmpty(mToken)) {
                            Log.d("UMMHandler", "get token is null, sleep thread");
                            Thread.currentThread().sleep(3000);
                            mToken = UmengRegistrar.getRegistrationId(ctx);
                        }
                        if (!TextUtils.isEmpty(mToken)) {
                            Log.d("UMMHandler", "get token is " + mToken);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("token", mToken);
                            String result = HttpUtils.doPost("http://main.example/main/token/getToken", map);
                            Log.d("UMMHandler", "post token result:" + result);
                            // The token is cached only when the reply parses and its code passes
                            // ResultCode.isSuccess; otherwise nothing is stored and there is no
                            // retry.
                            BaseResuInfo mBaseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
                            if (mBaseResuInfo != null && ResultCode.isSuccess(mBaseResuInfo.code)) {
                                SPUtil.put("DEVICE_TOKEN", mToken);
                                Log.d("UMMHandler", "cache  push token");
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interruption during either sleep ends the thread without posting; any
                        // other failure, including a network or parse error, is only logged.
                        Log.e("UMMHandler", "InterruptedException");
                    } catch (Exception ex) {
                        Log.e("UMMHandler", ex.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * 绑定设备 token
     *
     * @param ctx
     */
    public static void bindToken(final Context ctx) {
        // Prefers the token cached by saveToken and falls back to the live registration id;
        // BIND_TOKEN defaults to false, so the first call posts.
        String localToken = (String) SPUtil.get("DEVICE_TOKEN", null);
        Boolean bindToken = (Boolean) SPUtil.get("BIND_TOKEN", false);
        localToken = localToken == null ? UmengRegistrar.getRegistrationId(ctx) : localToken;
        // Posting is skipped when no token is known, and this method does not post while
        // BIND_TOKEN stays true.
        if (localToken != null && !bindToken) {
            new AsyncTask<String, Void, BaseResuInfo>() {
                @Override
                protected BaseResuInfo doInBackgroundSafely(String... params) throws Exception {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("token", params[0]);
                    String result = HttpUtils.doPost("http://main.example/main/token/getToken", map);
                    Log.e("UMMHandler", "bind token :" + result);
                    return JSON.parseObject(result, BaseResuInfo.class);
                }

                @Override
                protected void onPostExecuteSafely(BaseResuInfo info, Exception e) throws Exception {
                    if (info != null && ResultCode.isSuccess(info.code)) {
                        SPUtil.put("BIND_TOKEN", true);
                    }
                }
            }.execute(localToken);
        }
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        // 收到友盟消息，通知消息界面更新未读消息
        EventBusManager.getInstance().getGlobaEventBus().post(new MessageReadEvent(true));
        Log.d("Notification", "post MessageReadEvent");
        Notification mNotification;
        // The unread event above is posted for every message, whatever its builder id.
        switch (msg.builder_id) {
            case 1:
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // addParentStack places SystemMessageActivity's declared parents beneath it, so
                // Back from the opened screen leads to its parent instead of leaving the app.
                stackBuilder.addParentStack(SystemMessageActivity.class);

                Intent resultIntent = new Intent(context, SystemMessageActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
                // PendingIntent, which is updated in place.
                PendingIntent backPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                // The large icon comes from the parent class's getLargeIcon for this message.
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContent(myNotificationView);
                builder.setContentIntent(backPendingIntent);
                // Auto-cancel removes the notification once the user taps it.
                builder.setAutoCancel(true);

                mNotification = builder.build();
                mNotification.contentView = myNotificationView;
                break;
            default:
                // 其他builder_id使用默认通知
                mNotification = super.getNotification(context, msg);
                break;
        }
        return mNotification;
    }
}
