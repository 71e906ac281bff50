/*
 * Shows the located city at the head of a city list: startRequest puts up a locating message,
 * hides the button and asks LocationControlManager for a position. The result callback uses one
 * button for two jobs, so its text, tag and click listener change together. On success it shows
 * the city and reports it through the OnSelect set by setOnSelectCityListener. On failure it reads
 * as a retry that runs startRequest again. Both listeners are made once in init and swapped in,
 * not recreated.
 */
package com.fenremex.master.gui.city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fenremex.base.util.DLog;
import com.fenremex.master.R;
import com.fenremex.master.control.LocationControlManager;
import com.fenremex.master.gui.city.OnSelect;

public class CityHeaderView extends FrameLayout {

    private TextView infoTextView;//显示文本
    private TextView button;//显示文本

    private OnReLoadListener mOnReLoadListener;
    private OnSelectListener mSelectListener;

    private OnSelect onSelect; //点击某个城市的监听

    public CityHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with a null parent and then adding makes the layout's root a child of this
        // frame, and it must be attached before the two findViewById lookups below can find
        // anything.
        addView(View.inflate(getContext(), R.layout.city_header_item1, null));
        infoTextView = (TextView) this.findViewById(R.id.infoTextView);
        button = (TextView) this.findViewById(R.id.button);
        mOnReLoadListener = new OnReLoadListener();
        mSelectListener = new OnSelectListener();
        infoTextView.setGravity(Gravity.NO_GRAVITY);
    }

    public void startRequest() {
        infoTextView.setText("正在定位...");
        button.setVisibility(View.GONE);
        requestNowLocation();
    }

    public void setOnSelectCityListener(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    //选择某城市的回调
    private class OnSelectListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onSelect != null) {
                // The city comes from the tag that a successful result sets, and this listener is
                // only attached after that tag is in place. If no OnSelect was set, the click does
                // nothing.
                onSelect.getSelectCity((String) v.getTag());
            }
        }
    }

    private class OnReLoadListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            startRequest();
        }
    }

    public void requestNowLocation() {
        DLog.v("CityHeaderView", "开始定位");
        LocationControlManager.getInstance().requestLocation(new LocationControlManager.OnResult() {
            @Override
            public void getLocationResult(AMapLocation location) {
                if (location != null) {
                    DLog.v("CityHeaderView", "定位成功" + location.getCity());
                    infoTextView.setText("当前定位城市");
                    button.setVisibility(View.VISIBLE);
                    button.setText(location.getCity());
                    button.setTag(location.getCity());
                    button.setOnClickListener(mSelectListener);
                } else {
                    DLog.v("CityHeaderView", "定位失败");
                    infoTextView.setText("未定位到城市，请选择");
                    button.setVisibility(View.VISIBLE);
                    button.setText("重新定位");
                    button.setOnClickListener(mOnReLoadListener);
                }
            }
        });
    }
}
