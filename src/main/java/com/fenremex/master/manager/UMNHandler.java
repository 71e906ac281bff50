/*
 * When a push notification with a custom action is tapped, shows its custom payload in a toast and
 * opens SystemMessageActivity.
 */
package com.fenremex.master.manager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.fenremex.master.BaseApplication;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;
import com.fenremex.master.support.utils.Log;

public class UMNHandler extends UmengNotificationClickHandler {
    private static final String TAG = "UMNHandler";

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
        Log.d(TAG,"UMMHandler="+uMessage.custom);
        Log.d(TAG,"BaseApplication="+(BaseApplication.getInstance() == null));
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
