package com.fenremex.master.ui.widget.observablescrollview;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Small helpers for the observable scroll views.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Runs the runnable once, on the next global layout of the view.
     */
    public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /**
     * Returns value clamped to the range [minValue, maxValue].
     */
    public static float getFloat(final float value, final float minValue, final float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
