/*
 * Forwards debug, error, info and verbose messages to android.util.Log, turning a null message
 * into the text "null". The overloads that take an Object tag log under that object's simple class
 * name, and fall back to the full name where the simple name is empty.
 */
package com.fenremex.master.support.utils;

/**
 * Log wrapper; an object tag is logged under its class name.
 */
public class Log {

    private static String tag(Object tag) {
        String name = tag.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so they log under their binary name, such
        // as Outer$1.
        return name.length() > 0 ? name : tag.getClass().getName();
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        d(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        e(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        i(tag(tag), msg);
    }

    public static void v(Object tag, String msg) {
        v(tag(tag), msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
