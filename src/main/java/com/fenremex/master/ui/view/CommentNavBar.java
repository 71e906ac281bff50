/*
 * A row of image tabs, inflated from a layout, kept in step with a ViewPager. Tapping a tab and
 * the pager selecting a page both go through setCheckStatus, which swaps every tab between its
 * normal and selected icon and moves the pager to that page. setViewPager installs an internal
 * page listener on the pager. That listener forwards scroll and selection events to any listener
 * given with setOnPageChangeListener, so outside listeners are registered on this bar rather than
 * on the pager.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenremex.master.R;

/**
 * @class describe 装修效果图中能被点击切换的自定义标签控件
 *
 */
public class CommentNavBar extends FrameLayout implements View.OnClickListener {
    /**
     * ViewPager监听
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * 内部viewpager的适配器
     */
    private FragmentStatePagerAdapter mAdpter;
    /**
     * 绑定的viewpager
     */
    private ViewPager mViewPager;
    /**
     * 所有Tab的容器
     */
    private SparseArray<ImageView> imageViews = new SparseArray<>();
    /**
     * tab的数量
     */
    private int count;
    /**
     * Icons are indexed by tab position, so the inflated layout must have no more than seven
     * children, in the same order as these arrays.
     */
    private int[] normalRes = new int[]{R.mipmap.icon_all, R.mipmap.icon_lf,
            R.mipmap.icon_sd, R.mipmap.icon_ng, R.mipmap.icon_mg,
            R.mipmap.icon_yq, R.mipmap.icon_az};
    private int[] checkRes = new int[]{R.mipmap.icon_all_sel,
            R.mipmap.icon_lf_sel, R.mipmap.icon_sd_sel, R.mipmap.icon_ng_sel,
            R.mipmap.icon_mg_sel, R.mipmap.icon_yq_sel, R.mipmap.icon_az_sel};

    public CommentNavBar(Context context) {
        super(context);
        init();
    }

    public CommentNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_comment_navbar, this);
        LinearLayout navLayout = (LinearLayout) findViewById(R.id.nav_layout);
        count = navLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView tab = (ImageView) navLayout.getChildAt(i);
            tab.setOnClickListener(this);
            // A tab's id is its position, which onClick reads back to know which tab was tapped;
            // this replaces any id the layout gave the tab.
            tab.setId(i);
            imageViews.append(i, tab);
        }
    }

    /**
     * A position outside 0 to count-1 leaves every tab showing its normal icon and does not move
     * the pager.
     */
    public void setCheckStatus(int position) {
        int size = imageViews.size();
        for (int i = 0; i < size; i++) {
            imageViews.get(i)
                    .setImageResource(position == i ? checkRes[i] : normalRes[i]);
            if (mViewPager != null) {
                if (position == i) {
                    mViewPager.setCurrentItem(position);
                }
            }
        }
    }

    /**
     * 绑定到ViewPager
     *
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager
                    .setOnPageChangeListener(new InternalViewPagerListener());
        }
    }

    public void setOnPageChangeListener(
            ViewPager.OnPageChangeListener onPageChangeListener) {
        mViewPagerPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onClick(View v) {
        int position = v.getId();
        setCheckStatus(position);
    }

    public int getCount() {
        return count;
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (count == 0) {
                return;
            }
            // Scroll events are forwarded only for positions that have a matching tab.
            if (position >= 0 && position < count) {
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrolled(position,
                            positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab icons matching a swipe; the setCurrentItem call inside setCheckStatus
            // receives the same position the pager just reported.
            setCheckStatus(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
