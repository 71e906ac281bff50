/*
 * Builds one TextView tab per ViewPager page, titled by getPageTitle; a click on a tab selects
 * that page. A page listener stores the scroll position, scroll offset and selected page. onDraw
 * uses them to slide the indicator, and updateTabStyles uses them to colour the tabs. Style
 * setters store a value and then either restyle every tab or just redraw. setViewPager applies the
 * stored style, so setters work before or after it.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by getPageTitle, an indicator under the
 * selected tab that follows the pager while it scrolls, and a thin underline along the bottom.
 */
public class ViewPagerTwoTabLayout extends LinearLayout {

    /**
     * Called from onPageSelected, after the tabs have been restyled.
     */
    public interface IOnPageSeletedListener {
        void onPageSelete(int position);
    }

    private ViewPager mPager;
    private IOnPageSeletedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The left page during a scroll; the indicator starts from its tab.
     */
    private int mScrollPosition;
    /**
     * 0 to 1, how far the scroll has moved from mScrollPosition towards the next page.
     */
    private float mScrollOffset;
    /**
     * The page whose tab gets mSelectedTextColor.
     */
    private int mSelectedPosition;

    /**
     * When true, every tab gets width 0 and weight 1, so the tabs split the width equally;
     * otherwise each tab wraps its text.
     */
    private boolean mShouldExpand;
    private int mIndicatorColor = 0xFF666666;
    private int mIndicatorHeight;
    private int mUnderlineColor = 0x1A000000;
    private int mUnderlineHeight;
    private int mTabPadding;
    private int mTextSize;
    private int mTextColor = 0xFF666666;
    /**
     * Same as mTextColor until setSelectedTextColorResource is called, so the selected tab looks
     * the same as the others until then.
     */
    private int mSelectedTextColor = 0xFF666666;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only redraws the indicator; tab colours change only when a page is selected.
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
            if (mListener != null) {
                mListener.onPageSelete(position);
            }
        }
    };

    public ViewPagerTwoTabLayout(Context context) {
        this(context, null);
    }

    public ViewPagerTwoTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTwoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Without this, a LinearLayout can skip onDraw, and then neither the underline nor the
        // indicator would appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The casts truncate: a density of 1.5 gives an indicator of 3px, an underline of 1px and
        // padding of 18px.
        mIndicatorHeight = (int) (2 * density);
        mUnderlineHeight = (int) (1 * density);
        mTabPadding = (int) (12 * density);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Each call adds mPageListener to the pager again.
        pager.addOnPageChangeListener(mPageListener);
        mSelectedPosition = pager.getCurrentItem();
        // Puts the indicator under the current page before any scroll event arrives.
        mScrollPosition = mSelectedPosition;
        // Drops tabs from any earlier call before building new ones.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no tabs, and onDraw then draws only the underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager then calls onPageSelected, which restyles the tabs and tells
                    // mListener.
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        updateTabStyles();
    }

    public void setOnPageSeletedListener(IOnPageSeletedListener listener) {
        mListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    /**
     * In pixels. A value of zero or less stops the underline from being drawn.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * In pixels. A value of zero or less stops the indicator from being drawn.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * In pixels. updateTabStyles passes it with COMPLEX_UNIT_PX, so it is not scaled again.
     */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Fresh layout params on each pass, so switching mShouldExpand takes effect for tabs
            // that already exist.
            tab.setLayoutParams(mShouldExpand
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The underline runs the full width along the bottom edge.
        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            canvas.drawRect(0, height - mUnderlineHeight, getWidth(), height, mPaint);
        }
        // Null when there are no tabs or the position is past the last tab, and then no indicator
        // is drawn.
        View current = getChildAt(mScrollPosition);
        if (current == null || mIndicatorHeight <= 0) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = getChildAt(mScrollPosition + 1);
        // Between two pages the indicator slides from one tab towards the next
        if (mScrollOffset > 0f && next != null) {
            // Example: tab 0 spans 0–100, tab 1 spans 100–220, and the offset is 0.25. Left
            // becomes 0 + 100×0.25 = 25, and right becomes 100 + 120×0.25 = 130.
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        mPaint.setColor(mIndicatorColor);
        // Drawn after the underline, so it covers the underline where they overlap.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }
}
