/*
 * Sets up the app when its process starts: properties first, then a crash handler and both HTTP
 * clients pointed at the MAIN_URL property. Logging and the shared managers start only in the main
 * process, whose name equals the package name; any other process only gets logging, into a
 * separate serviceLogs directory.
 */
package com.fenremex.master;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.base.util.AppProperty;
import com.fenremex.base.util.DLog;
import com.fenremex.base.util.DefaultExceptionHandler;
import com.fenremex.master.control.LocationControlManager;
import com.fenremex.master.control.UpdateManager;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.net.MasterHttpRequest;
import com.fenremex.master.net.OkHttpRequest;

public class MasterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: the crash handler, HTTP clients and logging read the SD path and
        // properties from it.
        AppProperty.init(getApplicationContext(), Constants.LOG_TAG);

        Thread.UncaughtExceptionHandler defaultExceptionHandler = new DefaultExceptionHandler(this, AppProperty.getAppSDPath());
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        MasterHttpRequest.init(getApplicationContext(), AppProperty.getProperty("MAIN_URL"));

        OkHttpRequest.getInstance().init(AppProperty.getProperty("MAIN_URL"));


        // Boolean.parseBoolean gives true only for "true" in any case, so a missing LOG property
        // yields false.
        boolean isLog = Boolean.parseBoolean(AppProperty.getProperty("LOG"));

        String curPkgName = this.getPackageName();
        String curProcessName = getCurProcessName(this);
        // getCurProcessName may return null, which never equals the package name and so takes the
        // else branch.
        if (curPkgName.equals(curProcessName)) {
            DLog.init(AppProperty.getAppSDPath() + "logs", isLog);
            DLog.setTAG(Constants.LOG_TAG);

            CacheDataManager.getInstance().init(getApplicationContext());
            ImageLoaderManager.getInstance().init(getApplicationContext(), AppProperty.getAppSDPath());
            LocalEventBusManager.getInstance().init(getApplicationContext());
            UpdateManager.getInstance().init(getApplicationContext());

            // Initialised after CacheDataManager, from which its init reads the cached location.
            LocationControlManager.getInstance().init(getApplicationContext());

        } else {
            DLog.init(AppProperty.getAppSDPath() + "serviceLogs", isLog);
            DLog.setTAG(Constants.LOG_TAG);
        }
    }

    /**
     * Matches this process's pid against the running app processes; returns null when none
     * matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
