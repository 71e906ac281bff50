/*
 * Base class for fragments that show image results as a two-column staggered grid with
 * pull-to-refresh and paging. Each page is cached under a key built from the class name, page
 * index, page size and the current filter params. A result taken as a normal success hides the
 * recommendation tip. A result routed to onOtherSuccessCode that carries a list shows the tip and
 * replaces the grid contents, and while that holds, the pull-to-refresh hooks report refreshing as
 * not allowed. Subclasses supply the adapter, the data call and the reaction to new params;
 * RenderingsAdapter sizes grid cells to the column width.
 */
package com.fenremex.master.ui.fragments.zxservice.renderings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.fragments.base.ABaseRecyclerViewPtrFragemnt;
import com.fenremex.master.ui.widget.CustomPtrHeader;
import com.fenremex.master.ui.widget.SpacesItemDecoration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Arrays;
import java.util.List;

public abstract class ABaseRenderingFragment<T extends BaseResuInfo, S> extends ABaseRecyclerViewPtrFragemnt<T, S> {

    /**
     * Four filter values, all "0" until a subclass replaces the whole array in onParamsChange;
     * they are passed to the API call and appended to the cache key, so each filter combination is
     * cached on its own.
     */
    protected String[] params = new String[]{"0", "0", "0", "0"};

    /**
     * True while the grid holds recommendation data set by onOtherSuccessCode, and cleared by
     * onSuccess; it drives both pull-to-refresh hooks below.
     */
    protected boolean isShowRencommend;
    private final String RECOMMEND = "RECOMMEND";

    protected View recommendTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);

        // Inflated with no parent, so its layout params are set explicitly before it is added to
        // the header container.
        recommendTipView = View.inflate(mContext, R.layout.layout_recommendation_header, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recommendTipView.setLayoutParams(layoutParams);

        headerContainer.addView(recommendTipView);

        // Starts hidden; only onOtherSuccessCode makes it visible.
        recommendTipView.setVisibility(View.GONE);
    }


    /**
     * While recommendations are shown, this hook returns true and canPtrRefresh returns false;
     * otherwise the reverse.
     */
    @Override
    protected boolean needCtrlPtrRefresh() {
        return isShowRencommend;
    }

    @Override
    protected boolean canPtrRefresh() {
        return !isShowRencommend;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        // Flag and tip are reset only when the tip is showing, so an ordinary success leaves the
        // state unchanged.
        if (recommendTipView.getVisibility() == View.VISIBLE) {
            recommendTipView.setVisibility(View.GONE);
            isShowRencommend = false;
        }
    }

    @Override
    protected void onOtherSuccessCode(T result) {
        // Data that is null or not a List is ignored, and the tip, flag and adapter stay as they
        // were.
        if (result != null && result.getData() instanceof List) {

            if (recommendTipView.getVisibility() != View.VISIBLE) {
                Log.e(this, " recommendTipView.getVisibility() != View.GONE");
                recommendTipView.setVisibility(View.VISIBLE);
            }

            isShowRencommend = true;

            // Unchecked cast to the item type; setDatas replaces the current items with the
            // recommendation list.
            adapter.setDatas((List<S>) result.getData());
        }
    }

    @Override
    protected String getCacheKey() {

        // For example, page 1 with a page size of 20 and default params gives the class name
        // followed by "page=1pagesize=20[0, 0, 0, 0]".
        String tag = getClass().getName() + "page=" + pageIndex
                + "pagesize=" + defaultPageSize + Arrays.toString(params);

        Log.e(this, getClass().getName() + "tag = " + tag);
        return tag;
    }

    @Override
    protected CommonRecyclerAdapter initRecyclerView(RecyclerView mRecyclerView) {

        // RenderingsAdapter.itemWidth subtracts a fixed 24dp for padding and spacing, so changing
        // the 4dp padding or 8dp spacing here means changing that figure too.
        mRecyclerView.setPadding(SystemUtility.dip2px(mContext, 4), 0, SystemUtility.dip2px(mContext, 4), 0);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SystemUtility.dip2px(mContext, 8)));

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Subclasses build a new adapter in getAdapter each time, so this is where the grid's
        // adapter is created.
        return getAdapter();
    }

    @Override
    protected int getCacheTime() {
        // 48 × 60 × 60 = 172800, which is 48 hours when counted in seconds.
        return 48 * 60 * 60;
    }

    @Override
    protected void configPtr(PtrClassicFrameLayout frame) {
        super.configPtr(mPtr);

        // The custom header is set as the header view and is also registered as a UI handler, so
        // it receives the pull and refresh callbacks that drive its display.
        CustomPtrHeader header = new CustomPtrHeader(mContext);

        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));

        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        params = null;

        System.gc();
    }

    /**
     * Called from initRecyclerView; the returned adapter becomes the grid's adapter.
     */
    protected abstract CommonRecyclerAdapter getAdapter();


    /**
     * Called with a new set of filter values; implementations store them and start a reload.
     */
    public abstract void onParamsChange(String[] params);

    /**
     * Adapter base for the grid cells, with shared image options and the column width used to
     * scale item heights.
     */
    public static abstract class RenderingsAdapter<S> extends CommonRecyclerAdapter<S> {

        public ViewGroup.LayoutParams layoutParams;

        protected Context context;

        protected DisplayImageOptions defaultOptions;




        /**
         * Width in pixels of one grid column, used by calculateHeight to keep each image's aspect
         * ratio.
         */
        protected float itemWidth;

        public RenderingsAdapter(Context context) {
            this.context = context;

            // width of one of the two grid columns, minus the side padding and spacing
            itemWidth = (1.0f * SystemUtility.getScreenWidth() - SystemUtility.dip2px(context, 24)) / 2f;

            // One placeholder drawable serves for loading, empty URI and failure. RGB_565 keeps no
            // alpha and uses half the memory of ARGB_8888, and results are cached in memory and on
            // disk.
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bg_item_loading)
                    .showImageForEmptyUri(R.drawable.bg_item_loading)
                    .showImageOnFail(R.drawable.bg_item_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        /**
         * Scales a source height by itemWidth / width and rounds half up. For example, itemWidth
         * 504, width 1000 and height 750 give a proportion of 0.504, and 378.0 + 0.5 truncates to
         * 378. Width is expected to be positive.
         */
        protected int calculateHeight(int width, int height) {

            float proportion = itemWidth / width;

            Log.e(this, "width = " + width + " height " + height + " itemWidth =  " + itemWidth
             + " proportion = " + proportion    +  "  result = " + (int) (height * proportion + 0.5));

            return (int) (height * proportion + 0.5);
        }

        /**
         * viewType is ignored, so every cell uses the one holder type from getViewHolder.
         */
        @Override
        public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return getViewHolder();
        }

        protected abstract CommonRecyclerViewHolder getViewHolder();
    }
}
