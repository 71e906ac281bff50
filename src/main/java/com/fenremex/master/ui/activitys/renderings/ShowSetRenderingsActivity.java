/*
 * Shows renderings grouped in sets as one continuous pager: the images of every set are flattened
 * into one list of pages, and the header shows the current set's title and the page's place within
 * that set. The activity asks for its data by posting NeedSetAdapterEvent on the global event bus
 * and uses the first list of sets delivered back to onEventMainThread. The adapter maps each flat
 * page position back to a set index and an index within that set. The same set index picks the
 * item that getShareInfo shares and collects.
 */
package com.fenremex.master.ui.activitys.renderings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.common.adapter.base.BasePagerAdapter;
import com.fenremex.master.business.common.event.NeedSetAdapterEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.model.entity.ShareInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.view.ClickPagerItemView;
import com.fenremex.master.ui.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ShowSetRenderingsActivity extends ShowRenderingsActivity{
    private ShowSetRenderingsPagerAdapter setRenderginsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 2 marks set images in collect requests.
        type = 2;
        // Registering before posting lets a list sent in reply to the request reach
        // onEventMainThread.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        EventBusManager.getInstance().getGlobaEventBus().post(new NeedSetAdapterEvent());
    }

    public void onEventMainThread(ArrayList<SetImageInfo.ImageInfo> data) {
        // Unregisters on the first delivery, so only one list is ever used.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
        if (data != null) {
            // Here index is the position of the selected set, not a page position; it defaults to
            // the first set.
            int position = getIntent().getIntExtra("index", 0);
            // The header starts with the first set's title and count; later pages update it
            // through onPagerSelected.
            if (data.get(0)!=null&&data.get(0).detailList != null) {
                mInfoTv.setText(data.get(0).title);
                if(!data.get(0).detailList.isEmpty()){
                    mIndexTv.setText("1/" + data.get(0).detailList.size());
                }
            }
            setRenderginsPagerAdapter = new ShowSetRenderingsPagerAdapter(data);
            setRenderginsPagerAdapter.setOnPagerItemClickListener(new IOnPagerItemClickListener() {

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

            mViewPager.getOverscrollView().setAdapter(setRenderginsPagerAdapter);
            mViewPager.getOverscrollView().setOnPageChangeListener(setRenderginsPagerAdapter);
            // Skip over the images of all sets before the selected one
            int size = 0;
            // For sets with 3 images, no list and 4 images, and index 2, size is 3 + 0 = 3, which
            // is the first image of the third set.
            for (int i = 0; i < position; i++) {
                size += data.get(i).detailList == null ? 0 : data.get(i).detailList.size();
            }
            mViewPager.getOverscrollView().setCurrentItem(size);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (setRenderginsPagerAdapter != null) {
            // Releases the adapter's lists and listener; the adapter is null if no data ever
            // arrived.
            setRenderginsPagerAdapter.recycler();
        }
        System.gc();
    }

    @Override
    protected ShareInfo getShareInfo() {
        return setRenderginsPagerAdapter.getShareInfo();
    }

    /**
     * datas holds the flat image urls and data holds the sets; currentPage is the set index of the
     * selected page and currentImaeUrl is that page's url.
     */
    public static class ShowSetRenderingsPagerAdapter extends BasePagerAdapter implements ViewPager.OnPageChangeListener, ClickPagerItemView.IOnClickListener {
        private List<String> datas;
        private ArrayList<SetImageInfo.ImageInfo> data;
        private IOnPagerItemClickListener onPagerItemClickListener;
        private String currentImaeUrl;
        private int currentPage;

        public void setOnPagerItemClickListener(IOnPagerItemClickListener onPagerItemClickListener) {
            this.onPagerItemClickListener = onPagerItemClickListener;
        }

        public void recycler(){
            datas.clear();
            datas = null;
            data.clear();
            datas = null;
            onPagerItemClickListener = null;
        }

        public ShowSetRenderingsPagerAdapter(ArrayList<SetImageInfo.ImageInfo> data) {
            this.data = data;
            add2Datas();
        }

        // Flattens the image urls of all sets into a single list of pages
        private void add2Datas() {
            // For sets [a, b], no list and [c], datas becomes [a, b, c].
            datas = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                List<String> detailList = data.get(i).detailList;
                if (detailList != null) {
                    datas.addAll(detailList);
                }
            }
            // The first page's url is the share image until a page is selected; none without urls.
            currentImaeUrl = datas.isEmpty() ? null : datas.get(0);
        }

        @Override
        public int getCount() {
            // Reports 0 once recycler has set datas to null.
            return datas == null ? 0 : datas.size();
        }

        protected ShareInfo getShareInfo() {

            // Shares the set of the current page together with the current page's image url; a
            // null set entry gives null, which doCollect skips.
            SetImageInfo.ImageInfo item = data.get(currentPage);
            return item == null ? null : new ShareInfo(item.title, item.smallImg, 1, item.width, item.height, item.id, currentImaeUrl,item.shareUrl);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a ClickPagerItemView inflated with the application context. Its taps
            // come back to onClick, and it shows the flat list's url at this position in a
            // PhotoView.
            ClickPagerItemView view = (ClickPagerItemView) View.inflate(BaseApplication.getInstance(), R.layout.item_show_renderings, null);
            view.setListener(this);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.item_show_renderings_iv);
            ImageLoaderUtil.displayImage(imageView, datas.get(position));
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

        // Returns the index of the set that contains the given flat pager position
        public int getCurrentPage(int position){
            // For set sizes 3, no list and 4, position 5 passes set 0 (running size 3) and matches
            // set 2, where 3 <= 5 < 7. Sets without a list are skipped, and a position beyond all
            // images returns 0.
            int currentPage = 0;
            int size = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).detailList == null) continue;
                size += data.get(i).detailList.size();
                if (i == 0 && position < size) {
                    currentPage = i;
                }
                if (position < size && position >= size - data.get(i).detailList.size()) {
                    currentPage = i;
                }
            }
            return currentPage;
        }

        /**
         * Subtracts the images of all earlier sets: position 5 in set 2 gives 5 - 3 = 2, shown as
         * 3/4.
         */
        public int getIndexInPage(int position,int currentPage){
            int count = 0;
            for (int j = 0; j < currentPage; j++) {
                count += data.get(j).detailList == null ? 0 : data.get(j).detailList.size();
            }
            return position-count;
        }

        @Override
        public void onPageSelected(int position) {
            // The url updates on every selection, but currentPage and the header update only while
            // a listener is attached. An exception from the lookup is swallowed, and the header
            // keeps its text.
            currentImaeUrl = datas.get(position);
            if (onPagerItemClickListener != null) {
                try {
                    currentPage = getCurrentPage(position);
                    int indexInPage = getIndexInPage(position,currentPage);
                    onPagerItemClickListener.onPagerSelected(data.get(currentPage).title, indexInPage, data.get(currentPage).detailList.size());
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
