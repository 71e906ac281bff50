/*
 * A ViewPager whose touch dispatch never throws: any Exception from the normal dispatch is logged
 * and dropped.
 */
package com.fenremex.master.common.widget.overviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenremex.master.support.utils.Log;

/**
 * 下拉崩溃解决方案
 */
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
            Log.e(this, e.getMessage()+"-------------------------------");
        }

        // This is reached only after an exception, and returning true marks the event as consumed.
        return true;
    }
}
