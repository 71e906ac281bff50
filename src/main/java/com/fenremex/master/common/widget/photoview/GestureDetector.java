/*
 * Feeds MotionEvents to a detector that reports to an OnGestureListener and exposes whether
 * scaling is active.
 */
package com.fenremex.master.common.widget.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
