/*
 * Gathers app and device facts: the cache path, version code, package name and screen width, plus
 * dp-to-pixel conversion.
 */
package com.fenremex.master.support.utils;

import android.content.Context;

import com.fenremex.master.app.BaseApplication;

import java.io.File;

public class SystemUtility {

    /** The app's external cache dir (or its cache dir), ending with a separator. */
    public static String getAppCachePath() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            // The external cache dir is null when external storage is unavailable, so the internal
            // cache is used instead.
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 when the package lookup fails.
        return 0;
    }

    public static String getPackage(Context context) {
        return context.getPackageName();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, truncated to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
