/*
 * Shows the current city, either the last one remembered by LocationControlManager or one found by
 * a new location request. While a request runs, the city button is hidden and the label reads a
 * locating text. A result puts the city from the manager's last location on the button and in its
 * tag; a null result shows a failure text and leaves the button hidden. Tapping the label starts a
 * new request, and taps on the city button go to the listener given to setButtonOnclick.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fenremex.master.R;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.support.utils.Log;

public class LocationView extends FrameLayout {

	private TextView location_city_tv;

	private TextView location_city_button;

	private FrameLayout location_view;

	private ImageView location_refresh;

	private AMapLocation mAMapLocation;

	public LocationView(Context context) {
		super(context);
		init();
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.location_view, this);
		location_view = (FrameLayout) findViewById(R.id.location_view);
		location_city_tv = (TextView) findViewById(R.id.location_city);
		location_city_button = (TextView) findViewById(R.id.location_city_button);
		location_refresh = (ImageView) findViewById(R.id.location_refresh);

		// With no remembered city, a request starts at once; otherwise the button shows the
		// remembered city and no request is made.
		String lastCity = LocationControlManager.getInstance().getLastCity();
		if (TextUtils.isEmpty(lastCity)) {
			requestLocation();
		} else {
			location_city_button.setText("" + lastCity);
			location_city_button.setTag("" + lastCity);
		}

		// retryLocation is an instance field, initialised before the constructor body calls init,
		// so it is already set here.
		location_city_tv.setOnClickListener(retryLocation);
	}

	public AMapLocation getmAMapLocation() {
		return mAMapLocation;
	}

	public void setButtonOnclick(OnClickListener clickListener) {
		location_city_button.setOnClickListener(clickListener);
	}

	OnClickListener retryLocation = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d("LocationView", "LocationView>>>retryLocation");
			requestLocation();
		}
	};

	public void requestLocation() {
		location_city_button.setVisibility(View.GONE);
		location_refresh.setVisibility(View.GONE);
		location_city_tv.setText("定位中...");
		Log.v("LocationView", "开始定位");
		LocationControlManager.getInstance().requestLocation(new LocationControlManager.OnResult() {
			@Override
			public void getLocationResult(AMapLocation mAMapLocation) {
				// The button text comes from the manager's getLastLocationCity rather than from
				// the passed location, whose city is only logged; the location itself is kept for
				// getmAMapLocation.
				if (mAMapLocation != null) {
					LocationView.this.mAMapLocation = mAMapLocation;
					Log.v("LocationView", "定位成功" + mAMapLocation.getCity());
					location_city_tv.setText(getContext().getString(R.string.cur_city_text));
					location_city_button.setVisibility(View.VISIBLE);
					String lastCity = LocationControlManager.getInstance().getLastLocationCity();
					location_city_button.setText("" + lastCity);
					location_city_button.setTag("" + lastCity);
				} else {
					Log.v("LocationView", "定位失败");
					location_city_tv.setText(getContext().getString(R.string.location_fail_text));
				}
			}
		});
	}
}
