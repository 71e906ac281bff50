/*
 * Shows a swipeable full-screen gallery of image URLs passed in through intent extras, opening on
 * a chosen index. Either start overload packs the URLs and the index into an intent, and
 * AndroidAnnotations injects them into the extra fields before init runs. init then hands them to
 * a pager adapter that builds one ImageView per URL; tapping an image closes the activity.
 */
package com.fenremex.master.gui.tab1;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.master.R;
import com.fenremex.master.gui.main.BaseMainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.old_activity_iamge_full)
public class ImageFullScreenActivity extends BaseMainActivity {
	/**
	 * Index of the page shown first; the single-URL start overload always passes 0.
	 */
	@Extra("position")
	public int position;

	// 多图片
	@Extra("images")
	public String[] imageData;

	@ViewById
	public ViewPager viewpager;

	DisplayImageOptions options;

	@AfterViews
	void init() {
		options = new DisplayImageOptions.Builder().build();
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewpager.setAdapter(myPagerAdapter);
		// Called after setAdapter so the pager already has pages to move to.
		viewpager.setCurrentItem(position);
	}
	
	public static void start(Context mContext,int position,String[] images) {
		Intent intent = new Intent();
		intent.setClass(mContext, ImageFullScreenActivity_.class);
		intent.putExtra("position", position);
		intent.putExtra("images", images);
		mContext.startActivity(intent);
	}
	
	public static void start(Context mContext,String imageUrl) {
		// Wraps the single URL in a one-element array so both overloads feed the same array-based
		// adapter.
		String dataStrings[]={imageUrl};
		Intent intent = new Intent();
		intent.setClass(mContext, ImageFullScreenActivity_.class);
		intent.putExtra("position", 0);
		intent.putExtra("images", dataStrings);
		mContext.startActivity(intent);
	}
	
	
	class MyPagerAdapter extends PagerAdapter {

		public ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();

		public MyPagerAdapter() {
		}

		@Override
		public int getCount() {
			// A missing images extra gives an empty pager instead of a null dereference.
			return imageData == null ? 0 : imageData.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so comparing identities is
			// enough.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView photoView = new ImageView(container.getContext());
			photoView.setClickable(true);
			photoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping any image closes the whole activity, not just the page.
					ImageFullScreenActivity.this.finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mImageLoaderManager.displayImage(imageData[position], photoView,options);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem, so only pages the pager keeps alive stay
			// in the container.
			container.removeView((View) object);
		}
	}

}
