/*
 * Shows a collection's images in a swipeable pager, either one page per collected item or every
 * image of every collected set laid end to end. onCreate registers the activity on the global
 * event bus and posts a NeedCollectAdapterEvent, and onEventMainThread then takes the delivered
 * list. It picks the adapter by the intent's "type" extra, wires its page and click callbacks to
 * the info and index labels, and jumps to the intent's "index". The adapter stays the pager's
 * page-change listener until onDestroy, and getShareInfo reads the current page from it.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.common.adapter.base.BasePagerAdapter;
import com.fenremex.master.business.common.event.NeedCollectAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.CollectDetailInfo;
import com.fenremex.master.model.entity.ShareInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.ui.activitys.renderings.ShowRenderingsActivity;
import com.fenremex.master.ui.view.ClickPagerItemView;
import com.fenremex.master.ui.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：展示效果图页面
 */
public class ShowCollectRenderingsActivity extends ShowRenderingsActivity {

    /**
     * Set by onEventMainThread once a non-null list arrives; getShareInfo and onDestroy read it
     * afterwards.
     */
    private CollectPagerAdapter collectDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share control is hidden and its click listener removed, so nothing on this screen
        // reacts to it.
        mCollectShareView.setVisibility(View.INVISIBLE);
        mCollectShareView.setOnClickListener(null);
        // Registration comes before the post so that a list sent in reply can reach
        // onEventMainThread.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        EventBusManager.getInstance().getGlobaEventBus().post(new NeedCollectAdapterEvent());
    }

    @Override
    protected ShareInfo getShareInfo() {
        return collectDetailAdapter.getShareInfo();
    }

    /**
     * 单图和套图
     *
     * @param data
     */
    public void onEventMainThread(ArrayList<CollectDetailInfo.CollectDetail> data) {
        // Unregisters at once, so only the first list delivered to this activity is used.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
        if (data != null) {
            Intent intent = getIntent();
            // For type 1 "index" is a page in the pager; for type 2 it is a set index, converted
            // to an image index further down.
            int position = intent.getIntExtra("index", 0);
            type = intent.getIntExtra("type", 0);
            Log.e(this, "type = " + type);
            // Type 1 hides the bottom view and presets the first item's title with "1/size"; type
            // 2 presets the first set's title with that set's own image count.
            if (type == 1) {
                mBottomView.setVisibility(View.GONE);
                if (data.size() > 0) {
                    mInfoTv.setText(data.get(0).title);
                    mIndexTv.setText("1/" + data.size());
                }
                collectDetailAdapter = new CollectPagerAdapter(data);
            } else if (type == 2) {
                collectDetailAdapter = new ShowCollectRenderingsActivity.SetCollectPagerAdapter(data);
                if (data.size() > 0 && data.get(0).detailList != null) {
                    mInfoTv.setText(data.get(0).title);
                    mIndexTv.setText("1/" + data.get(0).detailList.size());
                }
            }
            collectDetailAdapter.setOnPagerItemClickListener(new IOnPagerItemClickListener() {

                @Override
                public void onPagerItemClick() {
                    startAnimation();
                }

                @Override
                public void onPagerSelected(String info, int selectIndex, int count) {
                    mInfoTv.setText(info);
                    mIndexTv.setText(selectIndex + 1 + "/" + count);
                }
            });

            // The listener is attached before setCurrentItem so that a jump to a non-zero page
            // fires onPageSelected and refreshes the labels; a jump to page 0 fires nothing, which
            // is why the labels were preset above.
            mViewPager.getOverscrollView().setAdapter(collectDetailAdapter);
            mViewPager.getOverscrollView().setOnPageChangeListener(collectDetailAdapter);
            if (type == 1) {
                mViewPager.getOverscrollView().setCurrentItem(position);
            } else if (type == 2) {
                int size = 0;
                // Sums the image counts of the sets before the chosen one: with sets of 3 images,
                // a null list and 2 images, and index 2, size is 3 + 0 = 3, the first image of the
                // third set.
                for (int i = 0; i < position; i++) {
                        size += data.get(i).detailList == null ? 0 : data.get(i).detailList.size();
                }
                mViewPager.getOverscrollView().setCurrentItem(size);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.getOverscrollView().setOnPageChangeListener(null);
        // clear drops the adapter's data and its listener, which holds the anonymous callback
        // referring to this activity.
        if (collectDetailAdapter != null) {
            collectDetailAdapter.clear();
        }
    }

    /**
     * Flattens every set's detailList into one list of image URLs, so each pager page is one image
     * and a page number must be mapped back to its set and to its place inside that set.
     */
    public static class SetCollectPagerAdapter extends CollectPagerAdapter {

        /**
         * Updated on every page selection, with or without a listener, and read by getShareInfo.
         */
        private String currentImageUrl;
        private List<String> datas;
        /**
         * Index of the set holding the shown image; starts at 0 and is only updated in
         * onPageSelected while a listener is attached.
         */
        private int currentPage;

        public SetCollectPagerAdapter(ArrayList<CollectDetailInfo.CollectDetail> data) {
            super(data);
            add2Datas();
        }
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void clear() {
            super.clear();
            datas.clear();
            data.clear();
        }

        @Override
        public ShareInfo getShareInfo() {
            // Pairs the URL of the shown image with the share link of the set it belongs to.
            return new ShareInfo("",
                    "", 0, 0, 0, "", currentImageUrl, data.get(currentPage).shareUrl);
        }

        public int getCurrentPage(int position) {
            // Returns the set holding a flat position, skipping sets with a null detailList: with
            // sets of 3 and 2 images, position 4 is not below count 3 for set 0 but falls in [3,
            // 5) for set 1, giving 1. A position past the last image returns 0.
            int currentPage = 0;
            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).detailList == null) continue;
                count += data.get(i).detailList.size();
                if (i == 0 && position < count) {
                    currentPage = i;
                }
                if (position < count && position >= count - data.get(i).detailList.size()) {
                    currentPage = i;
                }
            }
            return currentPage;
        }

        public int getIndexInPage(int position, int page) {
            // Subtracts the images of all earlier sets: position 4 in set 1 after a first set of 3
            // gives 1, which the activity shows as "2/2".
            int count = 0;
            for (int i = 0; i < page; i++) {
                count += data.get(i).detailList == null ? 0 : data.get(i).detailList.size();
            }
            return position - count;
        }

        @Override
        protected String getImageUrl(int position) {
            return datas.get(position);
        }

        @Override
        public void onPageSelected(final int position) {
            // Stored before the listener check so sharing always follows the image on screen.
            currentImageUrl = datas.get(position);
            if (onPagerItemClickListener != null) {
                try {
                    currentPage = getCurrentPage(position);
                    int indexInPage = getIndexInPage(position, currentPage);
                    onPagerItemClickListener.onPagerSelected(data.get(currentPage).title, indexInPage,
                            data.get(currentPage).detailList.size());
                } catch (Exception e) {
                }
            }
        }

        private void add2Datas() {
            datas = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                List<String> detailList = data.get(i).detailList;
                if (detailList != null) {
                    datas.addAll(detailList);
                }
            }
            // Null when no set has images, otherwise the first URL, matching page 0 before any
            // selection happens.
            currentImageUrl = datas.isEmpty() ? null : datas.get(0);

        }
    }

    /**
     * One page per collected item, loading each item's field as the image. The adapter is the
     * click listener of every page view and the pager's page-change listener, forwarding both to
     * onPagerItemClickListener.
     */
    protected static class CollectPagerAdapter extends BasePagerAdapter
            implements ClickPagerItemView.IOnClickListener, ViewPager.OnPageChangeListener {
        protected IOnPagerItemClickListener onPagerItemClickListener;
        protected List<CollectDetailInfo.CollectDetail> data;
        /**
         * Index of the selected page, 0 until onPageSelected runs; getItem and getShareInfo read
         * it.
         */
        private int position;

        public CollectDetailInfo.CollectDetail getItem() {
            return data != null ? data.get(position) : null;
        }

        public ShareInfo getShareInfo() {
            return new ShareInfo("",
                    "", 0, 0, 0, "", data.get(position).url, data.get(position).shareUrl);
        }

        public void clear() {
            data.clear();
            onPagerItemClickListener = null;
        }

        public void setOnPagerItemClickListener(IOnPagerItemClickListener onPagerItemClickListener) {
            this.onPagerItemClickListener = onPagerItemClickListener;
        }

        public CollectPagerAdapter(ArrayList<CollectDetailInfo.CollectDetail> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a freshly inflated ClickPagerItemView whose taps come back to onClick;
            // the URL comes from getImageUrl, which the set adapter overrides to read its flat
            // list.
            final ClickPagerItemView view = (ClickPagerItemView) View.inflate(BaseApplication.getInstance(),
                    R.layout.item_show_renderings, null);
            view.setListener(this);
            final PhotoView imageView = (PhotoView) view.findViewById(R.id.item_show_renderings_iv);
            ImageLoaderUtil.displayImage(imageView, getImageUrl(position));
            container.addView(view);
            return view;
        }

        protected String getImageUrl(int position) {
            return data.get(position).field;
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
            this.position = position;
            if (onPagerItemClickListener != null) {
                // selectIndex is the raw page index, so the activity adds 1 and page 0 of 5 shows
                // as "1/5".
                onPagerItemClickListener.onPagerSelected(data.get(position).title, position, data.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
