/*
 * Renders a team's member records as rows with name, role, age, region, years of work and a round
 * avatar. It follows the master list's pattern: one ViewHolder per inflated row, listeners that
 * read their data from view tags, and getView rebinding text and tags on every call.
 * IntrodutionFragment hands it a list by reference and calls notifyDataSetChanged after refilling
 * that list.
 */
package com.fenremex.master.gui.tab1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.master.R;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.model.MasterMemberInfo;

import java.util.List;

public class MasterMemberListAdapter extends BaseAdapter {

	private List<MasterMemberInfo> memberInfos;
	public ImageLoaderManager mImageLoaderManager = ImageLoaderManager
			.getInstance();
	/**
	 * Radius 100, smaller than the master list's 120, with the same caching and stub icon.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.icon_header)
			.displayer(new RoundedBitmapDisplayer(100)).build();

	public List<MasterMemberInfo> getMemberInfos() {
		return memberInfos;
	}

	/**
	 * Stores the list by reference, so changes the caller makes later show up after
	 * notifyDataSetChanged.
	 */
	public void setMemberInfos(List<MasterMemberInfo> memberInfos) {
		this.memberInfos = memberInfos;
	}

	@Override
	public int getCount() {
		return memberInfos == null ? 0 : memberInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the member record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder implements View.OnClickListener {

		public TextView name;
		public TextView department; // 职务
		public TextView workYears; // 从业多少年
		public TextView age; // 年龄
		public TextView nplace; // 地址

		public ImageView headImageView; // 头像

		public RelativeLayout mMainLayout; // 整个主布局
		public ImageClickListener imageClickListener;

		public void init(View baseView) {
			name = (TextView) baseView.findViewById(R.id.name);
			department = (TextView) baseView.findViewById(R.id.department);
			workYears = (TextView) baseView.findViewById(R.id.workYears);
			nplace = (TextView) baseView.findViewById(R.id.nplace);
			age = (TextView) baseView.findViewById(R.id.age);
			headImageView = (ImageView) baseView
					.findViewById(R.id.headImageView);
			mMainLayout = (RelativeLayout) baseView
					.findViewById(R.id.mainLayout);

			mMainLayout.setOnClickListener(this);
			imageClickListener = new ImageClickListener();
			headImageView.setOnClickListener(imageClickListener);
		}

		public ViewHolder(View baseView) {
			init(baseView);
		}

		@Override
		public void onClick(View v) {
			MasterInfo masterInfo = (MasterInfo) v.getTag();
			if (masterInfo != null) // a member row carries no master
			MasterDetailActivity.start(v.getContext(), masterInfo);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and attaches a holder only when there is nothing to recycle; recycled
		// rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),R.layout.listview_master_meber_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MasterMemberInfo memberInfo = memberInfos.get(position);

		holder.name.setText(memberInfo.getName());
		holder.department.setText(memberInfo.getDepartment());
		// Suffixes are appended to the raw values, e.g. age 30 shows "30岁" and a getWordDate of 5
		// shows "5年".
		holder.age.setText(memberInfo.getAge()+"岁");
		holder.nplace.setText(memberInfo.getProvince());
		holder.workYears.setText(memberInfo.getWordDate()+"年");
		mImageLoaderManager.displayImage(
				memberInfo.getUserImage(), holder.headImageView, options);
		// The image URL tag is refreshed on every bind, so a recycled row opens the current
		// member's picture.
		holder.headImageView.setTag(memberInfo.getUserImage());
		return convertView;
	}

	public class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the member's picture as a single-image full-screen gallery.
			ImageFullScreenActivity.start(v.getContext(), (String) v.getTag());
		}
	}

}
