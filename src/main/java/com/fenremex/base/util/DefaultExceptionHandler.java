/*
 * The constructor captures whatever default handler exists at that moment, so the object must be
 * built before it is installed with Thread.setDefaultUncaughtExceptionHandler. On a crash it logs
 * through DLog, writes a report with package, version, device, thread and stack, and then chains
 * to the captured handler.
 */
package com.fenremex.base.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack of an uncaught exception to a file under sdPath + "crash/", then hands the
 * exception to the handler that was installed before, or ends the process when there was none.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "DefaultExceptionHandler";

    private final Context context;
    private final String crashDir;
    private final Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Context context, String sdPath) {
        this.context = context.getApplicationContext();
        // sdPath is joined without a separator, so it must end in "/", as the value of
        // AppProperty.getAppSDPath does.
        this.crashDir = sdPath + "crash";
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DLog.e(TAG, "uncaughtException in " + thread.getName(), ex);
        // The report is written before chaining because the previous handler or killProcess may
        // end the process.
        saveCrash(thread, ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            // Reached only if killProcess returns.
            System.exit(1);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) {
        try {
            File dir = new File(crashDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // One-second resolution: two crashes in the same second use one name, and the later
            // report replaces the earlier because the writer is not in append mode.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            // Same-package AppProperty, which gives version 0 when the package lookup fails.
            out.println("package=" + context.getPackageName() + " version=" + AppProperty.getVersionCode());
            out.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            out.println("thread=" + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            // Failures are only logged, so the exception is still passed on afterwards.
            DLog.e(TAG, "saveCrash", e);
        }
    }
}
