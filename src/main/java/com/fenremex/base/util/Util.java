/*
 * Two stateless UI helpers: a short toast, and a dp-to-pixel conversion that rounds to the nearest
 * pixel.
 */
package com.fenremex.base.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

    /** Call on the UI thread. */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives 5
        // rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
