/*
 * Builds a header by inflating a layout that holds a container, then filling that container with
 * one clickable text view per hot city. A new horizontal row starts every COLUMNS cities. Each
 * view keeps its city name as a tag. A tap passes that tag to the listener set through
 * setOnSelectCityListener, or is ignored while none is set.
 */
package com.fenremex.master.gui.city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.gui.city.OnSelect;

/**
 * City list header: the hot cities, three to a row. A tap reports the city.
 */
public class HotCityHeaderLayout extends LinearLayout {

    private static final String[] HOT_CITIES = {"北京市", "上海市", "广州市", "深圳市", "杭州市", "成都市"};
    private static final int COLUMNS = 3;

    private OnSelect onSelect;

    public HotCityHeaderLayout(Context context) {
        this(context, null);
    }

    public HotCityHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.city_hot_header, this);
        LinearLayout container = (LinearLayout) findViewById(R.id.hotCityContainer);
        LinearLayout row = null;
        for (int i = 0; i < HOT_CITIES.length; i++) {
            // With six cities and three columns, a new row opens at i = 0 and i = 3, giving two
            // rows of three. Because 0 % 3 == 0, row is never null when it is used below.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                container.addView(row);
            }
            // Inflating with row as the parent and false for attach gives the view LinearLayout
            // parameters without adding it yet. The addView call below adds it.
            TextView cityView = (TextView) LayoutInflater.from(context).inflate(R.layout.city_hot_item, row, false);
            cityView.setText(HOT_CITIES[i]);
            cityView.setTag(HOT_CITIES[i]);
            cityView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after construction still takes
                    // effect.
                    if (onSelect != null) {
                        onSelect.getSelectCity((String) v.getTag());
                    }
                }
            });
            row.addView(cityView);
        }
    }

    public void setOnSelectCityListener(OnSelect onSelect) {
        this.onSelect = onSelect;
    }
}
