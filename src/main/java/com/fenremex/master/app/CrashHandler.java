/*
 * Takes over uncaught exceptions for the whole process once BaseApplication installs it.
 * uncaughtException runs four protected steps in a fixed order. It writes the stack trace to a
 * timestamped file in a crash folder under the app cache path, then calls a report step that is
 * empty here and left for subclasses. Next it logs the error and shows a toast from a helper
 * thread while the crashing thread waits three seconds. Finally it schedules MainActivity to start
 * again 100 ms later through AlarmManager and exits through AppManager.
 */
package com.fenremex.master.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenremex.master.business.manager.AppManager;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.ui.activitys.main.MainActivity;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类片功能：未捕获异常的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DefaultExceptionHandler";
    /**
     * Context supplied by BaseApplication, used for the toast and for AppExit; killProcess builds
     * its intent from BaseApplication.getInstance instead.
     */
    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    /**
     * 当未捕获异常的时候，由该类来接管程序并记录错误.<br>
     * 首先会存储未捕获的异常到本地，然后调用错误报告发送<br>
     * 最后显示一个提示错误的 toast，并重启当前应用程序;
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable exception) {
        // 1.存储未捕获的异常到本地
        this.restoreCrash(thread, exception);
        // 2.发送错误报告
        this.sendCrashReport(thread, exception);
        // 3.提示错误
        this.handleException(thread, exception);
        // 4.退出当前进程
        this.killProcess(thread);
    }

    /**
     * 存储未捕获的异常到本地
     */
    protected void restoreCrash(Thread thread, final Throwable exception) {

        // "crash" is appended to getAppCachePath's string with no separator added, so the final
        // folder depends on how that path ends.
        File crash = new File(SystemUtility.getAppCachePath()
                + "crash");
        if (!crash.exists()) {
            crash.mkdirs();
        }

        try {

            // 存储未处理的异常
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // File names are precise only to the second, so two crashes within the same second go
            // to one file, which PrintStream truncates before writing.
            String time = dateFormat.format(new Date(System.currentTimeMillis()));
            String nowtime = time + ".log";
            File crashFile = new File(crash, nowtime);
            PrintStream pStream = new PrintStream(crashFile);
            try {
                exception.printStackTrace(pStream);
            } finally {
                pStream.close();
            }

        } catch (Exception ex) {
            Log.e(TAG, "sendCrashReport Exception=", ex);
        }
    }

    /**
     * 发送错误报告，默认不做处理
     */
    protected void sendCrashReport(Thread thread, final Throwable exception) {

    }

    /**
     * 提示错误
     */
    protected void handleException(Thread thread, final Throwable exception) {
        Log.e(TAG, "handleException#threadId=" + thread.getId() + ", threadName="
                + thread.getName() + ", exception=", exception);
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread, so this fresh thread prepares its own;
                // loop() then keeps the thread running so the toast can be shown.
                Looper.prepare();
                ToastUtil.showCustomToast(context,
                        "程序崩溃了!-_-，");
                Looper.loop();
                if (Looper.myLooper() != null) {
                    Looper.myLooper().quit();
                }
            }
        }.start();//启用线程，显示弹出错误情报的 toast

        try {
            // Holds the crashing thread for three seconds so the toast can appear before
            // killProcess ends the app.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.d(TAG, "handleException# Thread.sleep exception=",
                    e);
        }

    }

    protected void killProcess(Thread thread) {
        Intent intent = new Intent(BaseApplication.getInstance(),
                MainActivity.class);
        // NEW_TASK is required because the activity is started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(
                BaseApplication.getInstance(), 0, intent, 0);
        AlarmManager mgr = (AlarmManager) BaseApplication.getInstance()
                .getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it still fires 100 ms later, after the app has
        // exited on the next line.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                restartIntent); // 100毫秒后重启应用
        AppManager.getAppManager().AppExit(context);
    }
}
