/*
 * Reacts to connectivity broadcasts by reading Wi-Fi and mobile state from ConnectivityManager and
 * reducing them to one of three status codes. That code is compared with the status kept from the
 * previous broadcast. Only a change shows a toast (for no network or mobile) and posts a
 * NetStateEvent on the common event bus. The new status is then stored for the next comparison.
 */
package com.fenremex.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenremex.master.R;
import com.fenremex.master.business.common.event.NetStateEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.support.utils.ToastUtil;

public class NetStateReceiver extends BroadcastReceiver {
    // 网络连接状态
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_GPRS = 1;
    public static final int STATUS_WIFI = 2;

    // 定义手机的当前网络连接的状态
    private static int mStatus = STATUS_WIFI;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo.State state_wifi = null;
        NetworkInfo.State state_gprs = null;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on a device without that network type, so the getState call
        // throws, is logged, and the state stays null.
        try {
            state_wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            Log.d("TAG", "测试机没有WIFI模块");
        }
        try {
            state_gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
        } catch (Exception e) {
            Log.d("TAG", "测试机没有GPRS模块");
        }
        int tempStatus = STATUS_ERROR;
        // Wi-Fi wins when both are connected; any state other than CONNECTED, such as CONNECTING,
        // falls through and counts as no network.
        if (state_wifi != null
                && NetworkInfo.State.CONNECTED == state_wifi) {
            tempStatus = STATUS_WIFI;
            Log.d("TAG", "mStatus=" + mStatus + "改变后的网络为WIFI");
        } else if (state_gprs != null
                && NetworkInfo.State.CONNECTED == state_gprs) {
            tempStatus = STATUS_GPRS;
            Log.d("TAG", "mStatus=" + mStatus + "改变后的网络为GPRS");
        } else {
            tempStatus = STATUS_ERROR;
            Log.d("TAG", "mStatus=" + mStatus + "改变后的网络为ERROR");

        }

        /**
         * 比较上一次手机网络状态与当前状态是否一致 不一致则说明真的发生改变
         */
        if (mStatus != tempStatus) {
            Log.d("TAG", "mStatus与改变后的网络不同，网络真的改变了");
            // A change to Wi-Fi shows no toast but still reaches the event post below.
            if (tempStatus == STATUS_ERROR) {
                ToastUtil.showCustomToast(context, R.string.not_net);
            } else if (tempStatus == STATUS_GPRS) {
                ToastUtil.showCustomToast(context, R.string.net_gprp);
            }

            //相应的业务处理
            EventBusManager.getInstance().getCommonEventBus().post(new NetStateEvent(tempStatus));
        } else {
            Log.d("TAG", "mStatus与改变后的网络相同，不处理");
        }
        mStatus = tempStatus;
    }
}
