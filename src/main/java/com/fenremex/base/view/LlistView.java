/*
 * Adds no behaviour to ListView. The three constructors pass straight through, so it can be built
 * in code or inflated from XML, where PullDownListViewLayout finds it by id and casts it.
 */
package com.fenremex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the list screens and of PullDownListViewLayout.
 */
public class LlistView extends ListView {

    public LlistView(Context context) {
        super(context);
    }

    public LlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
