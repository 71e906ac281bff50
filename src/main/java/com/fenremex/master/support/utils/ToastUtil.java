/*
 * Shows a toast from text or from a string resource, briefly with showCustomToast or for a long
 * time with showLangCustomToast.
 */
package com.fenremex.master.support.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showCustomToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLangCustomToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLangCustomToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
