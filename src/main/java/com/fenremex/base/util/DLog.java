/*
 * Every call passes one switch, isLog: when on, the message goes to logcat under the single global
 * TAG with the caller's tag prefixed, and then to write, which appends a timed line to the current
 * day's file. init sets both the switch and the folder. Before init, isLog is already true but
 * logDir is null, so lines reach logcat only. write is synchronized, so only one thread appends at
 * a time, and any failure there is reported to logcat and swallowed.
 */
package com.fenremex.base.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat wrapper with one global tag and an on/off switch. When on, each line is also appended to
 * a daily file in the folder given to init.
 */
public class DLog {

    /**
     * Logcat tag for every line. setTAG changes it for later calls, and e(String) also uses it as
     * the caller tag.
     */
    private static String TAG = "DLog";
    private static boolean isLog = true;
    private static File logDir;

    /**
     * enabled false silences logcat as well as the file. The folder is not created here, only on
     * the first write.
     */
    public static void init(String dir, boolean enabled) {
        isLog = enabled;
        logDir = new File(dir);
    }

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void v(String tag, String msg) {
        if (isLog) {
            Log.v(TAG, tag + ": " + msg);
            write("V", tag, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(TAG, tag + ": " + msg);
            write("D", tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(TAG, tag + ": " + msg);
            write("I", tag, msg, null);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(TAG, tag + ": " + msg);
            write("E", tag, msg, null);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLog) {
            Log.e(TAG, tag + ": " + msg, tr);
            write("E", tag, msg, tr);
        }
    }

    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        // The file name is the day as yyyy-MM-dd plus ".log", taken from the same Date as the
        // line's time, so a new file starts at midnight.
        File file = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // Append mode keeps the day's earlier lines. The writer is opened and closed on every
            // call.
            PrintWriter out = new PrintWriter(new FileWriter(file, true));
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/"
                    + tag + " [" + Thread.currentThread().getId() + "]: " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
            out.close();
        } catch (Exception e) {
            // Log.w rather than a DLog method, so a failing write does not call write again.
            Log.w(TAG, "DLog#write " + e);
        }
    }
}
