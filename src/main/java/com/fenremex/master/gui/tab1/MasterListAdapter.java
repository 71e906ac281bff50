/*
 * Turns a list of MasterInfo records into list rows showing each master's name, stats, price,
 * rating, verification and round avatar. Views are recycled through a ViewHolder whose click
 * listeners are fixed once per inflated row. getView rewrites the row's tags on every bind, so a
 * tap on the row opens the current master's detail screen and a tap on the avatar opens its logo
 * full screen.
 */
package com.fenremex.master.gui.tab1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.master.R;
import com.fenremex.master.model.MasterInfo;

import java.util.List;

public class MasterListAdapter extends BaseAdapter {

	private List<MasterInfo> masterInfos;
	public ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
	/**
	 * Rounded avatars with radius 120, cached in memory and on disc, showing the default header
	 * icon while loading.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.icon_header)
	.displayer(new RoundedBitmapDisplayer(120)).build();

	/**
	 * Keeps the caller's list by reference; after changing it, the caller must notify the adapter.
	 */
	public void setMasterInfos(List<MasterInfo> masterInfos) {
		this.masterInfos = masterInfos;
	}

	@Override
	public int getCount() {
		return masterInfos == null ? 0 : masterInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record; callers must index the list to get
		// the MasterInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Listeners are attached once in init and read their record from the clicked view's tag, which
	 * getView refreshes on each bind.
	 */
	public class ViewHolder implements View.OnClickListener {
		public TextView name;
		public TextView succNum; // 成功单数
		public TextView workYears; // 从业多少年
		public TextView total; // 所有评价
		public TextView nplace; // 地址
		public TextView price; // 单价xxx元
		public TextView distanceTextView; // 距离
		public ImageView headImageView; // 头像
		public RatingBar ratingBar; // 星星打分

		public TextView authent; // 认证信息

		public RelativeLayout mMainLayout; // 整个主布局
		public ImageClickListener imageClickListener; // 图片点击方法

		public void init(View baseView) {
			name = (TextView) baseView.findViewById(R.id.name);
			succNum = (TextView) baseView.findViewById(R.id.succNum);
			workYears = (TextView) baseView.findViewById(R.id.workYears);
			total = (TextView) baseView.findViewById(R.id.total);
			nplace = (TextView) baseView.findViewById(R.id.nplace);
			price = (TextView) baseView.findViewById(R.id.price);
			distanceTextView = (TextView) baseView.findViewById(R.id.distanceTextView);
			headImageView = (ImageView) baseView.findViewById(R.id.headImageView);
			ratingBar = (RatingBar) baseView.findViewById(R.id.ratingBar);
			authent = (TextView) baseView.findViewById(R.id.authent);
			mMainLayout = (RelativeLayout) baseView.findViewById(R.id.mainLayout);

			mMainLayout.setOnClickListener(this);
			imageClickListener = new ImageClickListener();
			headImageView.setOnClickListener(imageClickListener);
		}

		public ViewHolder(View baseView) {
			init(baseView);
		}

		@Override
		public void onClick(View v) {
			// The tag is the MasterInfo that getView set on mMainLayout.
			MasterInfo masterInfo = (MasterInfo) v.getTag();
			MasterDetailActivity.start(v.getContext(), masterInfo);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and given a holder only when there is nothing to recycle;
		// otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.listview_master_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MasterInfo masterInfo = masterInfos.get(position);

		// Same captain suffix rule as the detail title: "X" shows as "X队长", and a name that
		// already contains it stays as is.
		String name = masterInfo.getRegister();
		if(name != null){
			if (!name.contains("队长")) {
				name +="队长";
			}
		}
		
		holder.name.setText(name);
		// Unit suffixes are appended to the raw values, e.g. a price of 80 shows as "80元/㎡".
		holder.succNum.setText(masterInfo.getSuccNum() + "单");
		holder.workYears.setText(masterInfo.getWorkYears() + "年");
		holder.total.setText(masterInfo.getTotal());
		holder.nplace.setText(masterInfo.getNplace());
		holder.price.setText(masterInfo.getPrice() + "元/㎡");

		// praise is a numeric string parsed to a float, e.g. "4.5" fills four and a half stars.
		holder.ratingBar.setRating(Float.parseFloat(masterInfo.getPraise()));
		holder.mMainLayout.setTag(masterInfo);

		// 0 means unverified; any other value shows as verified.
		holder.authent.setText(masterInfo.getAuthentication() == 0 ? "未认证"
				: "已认证");

		// Stores the logo URL on the avatar so ImageClickListener can open it full screen.
		holder.headImageView.setTag(masterInfo.getLogo());
		mImageLoaderManager.displayImage(masterInfo.getLogo(),
				holder.headImageView, options);
		return convertView;
	}

	public class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the avatar URL on its own as a one-image gallery.
			ImageFullScreenActivity.start(v.getContext(), (String) v.getTag());
		}
	}

}
