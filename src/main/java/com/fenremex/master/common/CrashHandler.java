/*
 * Catches exceptions that no code handled. It writes the stack trace to a timestamped file in the
 * app cache's crash folder, logs the error, and shows a toast in debug builds. It then schedules
 * MainActivity to relaunch and exits through AppManager. uncaughtException runs these steps in a
 * fixed order, and each step is a protected method that a subclass can override.
 */
package com.fenremex.master.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenremex.master.BaseApplication;
import com.fenremex.master.BuildConfig;
import com.fenremex.master.business.manager.AppManager;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当程序发生未捕获的异常时,保存错误日志并重启程序
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "DefaultExceptionHandler";

	/**
	 * Used for the debug toast and for AppManager on exit; the restart uses the application
	 * instance instead.
	 */
	private Context context;

	public CrashHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log file is written first, so the trace is kept even if a later step fails.
		restoreCrash(thread, ex);
		sendCrashReport(thread, ex);
		handleException(thread, ex);
		killProcess(thread);
	}

	/**
	 * 收集错误日志
	 *
	 * @param thread
	 * @param ex
	 */
	protected void restoreCrash(Thread thread, Throwable ex) {

		File crashDir = new File(SystemUtility.getAppCachePath() + "crash");
		if(!crashDir.exists()){
			crashDir.mkdirs();
		}

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = dateFormat.format(new Date(System.currentTimeMillis()));
			// The name is yyyy-MM-dd HH:mm:ss plus .log, so a second crash within the same second
			// gets the same name and PrintStream truncates the earlier file.
			String crashFile = time + ".log";
			PrintStream printStream = new PrintStream(new File(crashDir,crashFile));
			try {
				ex.printStackTrace(printStream);
			} finally {
				printStream.close();
			}
		} catch (Exception e) {
			// Failures are only logged, so the handler still goes on to show, restart and exit.
			Log.e(TAG, "sendCrashReport Exception=", e);

		}
	}

	/**
	 * 发送错误报告
	 *
	 * @param thread
	 * @param ex
	 */
	protected void sendCrashReport(Thread thread, Throwable ex) {

	}

	/**
	 * 显示错误日志
	 *
	 * @param thread
	 * @param ex
	 */
	protected void handleException(Thread thread, Throwable ex) {
		Log.e(TAG, "handleException#threadId=" + thread.getId() + ", threadName="
				+ thread.getName() + ", exception=", ex);
		// A Toast needs a Looper on its thread, so a new thread prepares one. The toast appears
		// only when BuildConfig.LOG_DEBUG is set.
		if (BuildConfig.LOG_DEBUG) {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ToastUtil.showCustomToast(context,
							"程序崩溃了!-_-，");
					Looper.loop();
					if(Looper.myLooper() != null) {
						Looper.myLooper().quit();
					}
				}
			}.start();
			try {
				// Keeps the crashing thread alive for three seconds so the toast can be seen
				// before the restart and exit run.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.d(TAG, "handleException# Thread.sleep exception=",
						e);
			}
		}
	}

	/**
	 * 重启程序
	 *
	 * @param thread
	 */
	protected void killProcess(Thread thread) {
		Intent intent = new Intent(BaseApplication.getInstance(),MainActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context such as the
		// application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent restartIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0, intent, 0);
		AlarmManager mgr = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		// The alarm fires 100 ms later in wall-clock time and is set before the exit, because the
		// system, not this process, holds the pending relaunch.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		// kill当前的进程
		AppManager.getAppManager().AppExit(context);
	}

}
