/*
 * A panel of hot-city buttons taken from a layout: each child TextView of the hot city frame
 * becomes a button whose text and tag are a city name. The panel starts GONE and is shown by
 * setData. Taps on any button are forwarded, with the tapped TextView as argument, to the listener
 * given to setOnClickListener. That method is overridden to store the listener for the buttons
 * rather than for the panel itself.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.model.entity.City;

import java.util.List;

public class HotLayout extends FrameLayout implements View.OnClickListener {

    private FrameLayout cityFrameLayout;
    private SparseArray<TextView> views = new SparseArray<>();
    private View.OnClickListener onClickListener;


    public HotLayout(Context context) {
        super(context);
        init();
    }

    public HotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.hotcity_layout, this);
        cityFrameLayout = (FrameLayout) findViewById(R.id.hot_city_frame);
        int count = cityFrameLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView mTextView = (TextView) cityFrameLayout.getChildAt(i);
            mTextView.setOnClickListener(this);
            views.append(i, mTextView);
        }
        setVisibility(GONE);
    }

    public void setData(List<City> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int size = list.size();
        int viewCount = views.size();
        // Names are filled only when the list has no more entries than there are buttons. A longer
        // list sets no text, yet the panel is still made visible, and buttons beyond a shorter
        // list keep their layout text.
        for (int i = 0; i < size; i++) {
            if (size <= viewCount) {
                City city = list.get(i);
                views.get(i).setText(city.getName());
                views.get(i).setTag(city.getName());
            }
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
