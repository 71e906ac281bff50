/*
 * ViewPager whose touch dispatch catches any exception thrown by the standard handling and logs
 * its message instead of letting it propagate.
 */
package com.fenremex.master.ui.widget.overviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenremex.master.support.utils.Log;

public class EventSafeViewPager extends ViewPager {

    public EventSafeViewPager(Context context) {
        super(context);
    }

    public EventSafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Log.e(this, e.getMessage() + "-------------------------------");
        }
        // Reached only after an exception; returning true reports the event as consumed, so parent
        // views do not handle it.
        return true;
    }
}
