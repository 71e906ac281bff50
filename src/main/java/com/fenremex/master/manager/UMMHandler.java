/*
 * Handles push registration and incoming push messages. saveToken and bindToken both post the
 * device's registration id to the same token endpoint, and each is guarded by its own preference.
 * saveToken runs only while no DEVICE_TOKEN is stored and records the token on success. bindToken
 * runs while BIND_TOKEN is false and sets that flag on success. getNotification, which the push
 * SDK calls for each incoming message, signals the app through the global event bus and builds a
 * custom notification for builder id 1.
 */
package com.fenremex.master.manager;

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
import com.fenremex.master.app_config.Constants;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.common.event.MessageReadEvent;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.common.net.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.Log;

import java.util.HashMap;

public class UMMHandler extends UmengMessageHandler {

    /**
     * Returns at once when a token is already stored. Otherwise a background thread waits 60
     * seconds and reads the registration id; if the id is still empty, it waits another 60 seconds
     * and tries once more. If the second try is also empty, nothing is sent. The token is saved
     * only when the server answers with a success code, so a failed post lets the next call try
     * again.
     */
    public static void saveToken(final Context ctx) {
        String localToken = (String) SPUtil.get(Constants.DEVICE_TOKEN, "");
        Log.d("UMMHandler", "localToken is " + localToken);
        if (TextUtils.isEmpty(localToken)) {
            Log.d("UMMHandler", "localToken is null");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread().sleep(60000);
                        Log.d("UMMHandler", "延迟时间获取token");
                        String token = UmengRegistrar.getRegistrationId(ctx);
                        if (TextUtils.isEmpty(token)) {
                            Log.d("UMMHandler", "get token is null, sleep thread");
                            Thread.currentThread().sleep(60000);
                            token = UmengRegistrar.getRegistrationId(ctx);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            Log.d("UMMHandler", "get token is " + token);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("token", token);
                            String result = HttpUtils.doPost("http://push.example/main/token/getToken", map);
                            Log.d("UMMHandler", "post token result:" + result);
                            // A network or parse exception here is caught below and only logged.
                            BaseResuInfo baseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
                            if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                                SPUtil.put(Constants.DEVICE_TOKEN, token);
                                Log.d("UMMHandler", "cache  push token");
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.e("UMMHandler", "InterruptedException");
                    } catch (Exception e) {
                        Log.e("UMMHandler", e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Uses the stored token first and falls back to the live registration id. The post runs
     * through AsyncTask with the token as its single parameter. BIND_TOKEN becomes true only on a
     * success code, so later calls skip the request after that.
     */
    public static void bindToken(final Context ctx) {
        String localToken = (String) SPUtil.get(Constants.DEVICE_TOKEN, null);
        Boolean bindToken = (Boolean) SPUtil.get(Constants.BIND_TOKEN, false);
        if (localToken == null) {
            localToken = UmengRegistrar.getRegistrationId(ctx);
        }
        if (localToken != null && bindToken == false) {
            new AsyncTask<String, Void, BaseResuInfo>() {
                @Override
                protected BaseResuInfo doInBackgroundSafely(String... params) throws Exception {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("token", params[0]);
                    String s = HttpUtils.doPost("http://push.example/main/token/getToken", map);
                    Log.d("UMMHandler", "bind token :" + s);
                    return JSON.parseObject(s, BaseResuInfo.class);
                }

                @Override
                protected void onPostExecuteSafely(BaseResuInfo info, Exception e) throws Exception {
                    // The exception argument is ignored; a null info from a failed request leaves
                    // BIND_TOKEN false, so a later call retries.
                    if (info != null && ResultCode.isSuccess(info.code)) {
                        SPUtil.put(Constants.BIND_TOKEN, true);
                    }
                }

            }.execute(localToken);
        }
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {

        // Posted for every incoming message, before the builder id is checked.
        EventBusManager.getInstance().getGlobaEventBus().post(new MessageReadEvent(true));
        Log.d("Notification","post MessageReadEvent");
        switch (msg.builder_id) {
            case 1:
                // Puts the parents of SystemMessageActivity beneath it, so pressing Back from the
                // opened screen navigates up within the app.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(SystemMessageActivity.class);

                Intent resultIntent = new Intent(context, SystemMessageActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // With request code 0 and FLAG_UPDATE_CURRENT, every such notification shares one
                // PendingIntent, which is updated in place.
                PendingIntent backPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));

                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContent(myNotificationView);
                builder.setContentIntent(backPendingIntent);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                // The custom view is also assigned to contentView on the built notification
                // itself.
                notification.contentView = myNotificationView;
                return notification;
            default:
                break;
        }
        // Any other builder id falls back to the SDK's default notification.
        return super.getNotification(context, msg);
    }
}
