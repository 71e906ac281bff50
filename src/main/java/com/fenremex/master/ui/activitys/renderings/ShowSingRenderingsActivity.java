/*
 * Shows a flat list of single renderings in a pager, one image per page, with the header showing
 * each image's title and its place in the list. It requests its data by posting
 * NeedSingAdapterEvent on the global event bus and builds the adapter from the first list
 * delivered to onEventMainThread. The adapter remembers the selected position, which getShareInfo
 * uses to share or collect that image, and forwards page taps to startAnimation.
 */
package com.fenremex.master.ui.activitys.renderings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.common.adapter.base.BasePagerAdapter;
import com.fenremex.master.business.common.event.NeedSingAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.ShareInfo;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.view.ClickPagerItemView;
import com.fenremex.master.ui.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ShowSingRenderingsActivity extends ShowRenderingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 marks single images in collect requests.
        type = 1;
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        EventBusManager.getInstance().getGlobaEventBus().post(new NeedSingAdapterEvent());
        // With the bottom bar GONE, the visibility checks in startAnimation skip it, so page taps
        // slide only the title bar.
        mBottomView.setVisibility(View.GONE);
    }


    private SingleRenderginsPagerAdapter singleRenderginsPagerAdapter;

    @Override
    protected ShareInfo getShareInfo() {
        return singleRenderginsPagerAdapter.getShareInfo();
    }

    public void onEventMainThread(ArrayList<SingleImageInfo.ImageInfo> data) {
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
        if (data != null) {
            // Here index is a page position and goes straight to setCurrentItem.
            int position = getIntent().getIntExtra("index", 0);
            // The header starts at the first image; onPagerSelected updates it as pages change.
            if (data.size() > 0) {
                mInfoTv.setText(data.get(0).title);
                mIndexTv.setText("1/" + data.size());
            }
            singleRenderginsPagerAdapter = new SingleRenderginsPagerAdapter(data);
            singleRenderginsPagerAdapter.setOnPagerItemClickListener(new IOnPagerItemClickListener() {

                @Override
                public void onPagerItemClick() {
                    startAnimation();
                }

                @Override
                public void onPagerSelected(String title, int position, int size) {
                    mInfoTv.setText(title);
                    mIndexTv.setText(position + 1 + "/" + size);
                }
            });
            mViewPager.getOverscrollView().setAdapter(singleRenderginsPagerAdapter);
            mViewPager.getOverscrollView().setOnPageChangeListener(singleRenderginsPagerAdapter);
            mViewPager.getOverscrollView().setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener before the adapter clears its list and listener.
        mViewPager.getOverscrollView().setOnPageChangeListener(null);
        if (singleRenderginsPagerAdapter != null) {
            singleRenderginsPagerAdapter.clear();
        }
        System.gc();
    }

    protected static class SingleRenderginsPagerAdapter extends BasePagerAdapter implements ClickPagerItemView.IOnClickListener, ViewPager.OnPageChangeListener {

        private List<SingleImageInfo.ImageInfo> datas;
        private IOnPagerItemClickListener onPagerItemClickListener;
        /**
         * Stays 0 until onPageSelected first runs, so until then the first image is shared.
         */
        private int position;

        public SingleImageInfo.ImageInfo getItem(){
            return datas != null ? datas.get(position) : null;
        }

        protected ShareInfo getShareInfo() {
            SingleImageInfo.ImageInfo item = getItem();
            // Builds share info from the item at the remembered position.
            return new ShareInfo(item.title, item.smallImg, 1, item.width, item.height, item.imgWater, item.smallImg,item.shareUrl);
        }

        public void clear() {
            // The list is emptied but kept, so getCount then returns 0.
            datas.clear();
            onPagerItemClickListener = null;
        }

        public void setOnPagerItemClickListener(IOnPagerItemClickListener onPagerItemClickListener) {
            this.onPagerItemClickListener = onPagerItemClickListener;
        }

        public SingleRenderginsPagerAdapter(ArrayList<SingleImageInfo.ImageInfo> data) {
            this.datas = data;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ClickPagerItemView view = (ClickPagerItemView) View.inflate(BaseApplication.getInstance(), R.layout.item_show_renderings, null);
            view.setListener(this);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.item_show_renderings_iv);
            // Pages display each item's imgWater url.
            ImageLoaderUtil.displayImage(imageView, datas.get(position).imgWater);
            container.addView(view);
            return view;
        }

        @Override
        public void onClick() {
            if (onPagerItemClickListener != null) {
                onPagerItemClickListener.onPagerItemClick();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Passes the zero-based position; the activity adds 1 for the n/size header.
            this.position = position;
            if (onPagerItemClickListener != null) {
                onPagerItemClickListener.onPagerSelected(datas.get(position).title, position, datas.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
