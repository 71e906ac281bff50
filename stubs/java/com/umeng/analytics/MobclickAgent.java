// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent: records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * All methods are empty; Umeng's records and uploads usage data.
 */
public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
