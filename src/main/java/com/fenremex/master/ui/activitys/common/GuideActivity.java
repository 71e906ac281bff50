/*
 * Shows a three-page onboarding pager of full-screen images with a zoom page transformer. A row of
 * dots tracks the current page, the skip button pulses continuously, and a start button slides in
 * on the last page. Both buttons and the back key open MainActivity and close the guide. On
 * destroy, the page bitmaps are recycled and the pages are dropped from the adapter.
 */
package com.fenremex.master.ui.activitys.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.BasePagerAdapter;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.widget.pagertransformer.ZoomInTransformer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The same list backs the pager adapter, sets the dot count in initDot and is cleaned up in
     * onDestroy.
     */
    private List<View> views;

    @ViewInject(id = R.id.activity_guide_viewpager)
    private ViewPager mViewPager;

    @ViewInject(id = R.id.activity_guide_start_iv)
    private View mStartView;

    @ViewInject(id = R.id.activity_guide_jump_iv)
    private View mJumpView;

    @ViewInject(id = R.id.activity_guide_dot_container)
    private LinearLayout mDotContainer;

    /**
     * Makes the start button's slide-in run only the first time the last page is reached.
     */
    private boolean isShow;

    /**
     * Index of the dot currently highlighted; it starts at 0 to match the dot initDot highlights.
     */
    private int prviousPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
        initEvent();
    }

    private void initEvent()
    {
        mJumpView.setOnClickListener(this);
        mStartView.setOnClickListener(this);

        // X and Y are scaled together from 1.2 to 0.7 and back for a uniform pulse; the set runs
        // each cycle over 3000 ms and repeats forever.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mJumpView, "scaleX", 1.2f, 0.7f, 1.2f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mJumpView, "scaleY", 1.2f, 0.7f, 1.2f);

        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);

        scaleYAnim.setRepeatMode(ValueAnimator.RESTART);
        scaleXAnim.setRepeatMode(ValueAnimator.RESTART);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleXAnim, scaleYAnim);

        scaleSet.setDuration(3000);
        scaleSet.start();
    }

    private void init()
    {
        views = new ArrayList<View>();
        ImageView imageView1 = new ImageView(this);
        imageView1.setBackgroundResource(R.mipmap.guide_1);
        ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundResource(R.mipmap.guide_2);
        ImageView imageView3 = new ImageView(this);
        imageView3.setBackgroundResource(R.mipmap.guide_3);

        views.add(imageView1);
        views.add(imageView2);
        views.add(imageView3);
        mViewPager.setAdapter(new GuideViewPagerAdapter(views));
        mViewPager.setPageTransformer(true, new ZoomInTransformer());
        // Must run after the pages are added, because one dot is created per page.
        initDot();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Page 2 is the last of the three pages; the check is hardcoded, so it needs
                // changing if pages are added.
                if (position == 2)
                {
                    mStartView.setVisibility(View.VISIBLE);
                    if (!isShow)
                    {
                        // Slides the start button from 500 px to the right into place over 1000
                        // ms, once.
                        ObjectAnimator translationX = ObjectAnimator.ofFloat(mStartView, "translationX", 500, 0);
                        translationX.setRepeatCount(0);
                        translationX.setDuration(1000);
                        translationX.start();
                        isShow = true;
                    }

                    mDotContainer.setVisibility(View.INVISIBLE);
                } else
                {
                    mStartView.setVisibility(View.INVISIBLE);
                    mDotContainer.setVisibility(View.VISIBLE);
                }
                if (position < mDotContainer.getChildCount())
                {

                    // The old dot is cleared before the new one is set, so when both indices are
                    // equal the dot still ends up highlighted.
                    mDotContainer.getChildAt(prviousPage).setBackgroundResource(R.mipmap.guide_red_);
                    mDotContainer.getChildAt(position).setBackgroundResource(R.mipmap.guide_red_sel);
                }

                prviousPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    /**
     * Clearing first keeps repeated calls from duplicating dots; each dot is a 10 dp square with 5
     * dp margins on both sides, and the first one starts selected.
     */
    private void initDot()
    {
        mDotContainer.removeAllViews();
        for (int i = 0; i < views.size(); i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SystemUtility.dip2px(this, 10),
                    SystemUtility.dip2px(this, 10));

            View dot = new View(this);
            params.setMargins(SystemUtility.dip2px(this, 5), 0, SystemUtility.dip2px(this, 5), 0);
            dot.setLayoutParams(params);
            if (i == 0)
            {
                dot.setBackgroundResource(R.mipmap.guide_red_sel);
            } else
            {
                dot.setBackgroundResource(R.mipmap.guide_red_);
            }
            mDotContainer.addView(dot);
        }
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.activity_guide;
    }

    public static class GuideViewPagerAdapter extends BasePagerAdapter
    {
        private List<View> views;

        GuideViewPagerAdapter(List<View> views)
        {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the stored page view and returns that same view as the page key.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount()
        {
            return views == null ? 0 : views.size();
        }

    }

    @Override
    public void onClick(View v)
    {
        // Both the skip and the start buttons take the same path to the main screen.
        startActivity(getLaunchIntent(MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Recycles each page's bitmap background, then empties the list and notifies the
            // adapter so its count drops to 0; any exception during this cleanup is ignored.
            for (View view : views)
            {
                if (view.getBackground() instanceof BitmapDrawable)
                    ((BitmapDrawable) view.getBackground()).getBitmap().recycle();
            }
            views.clear();
            mViewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes forward to the main screen instead of returning to the previous one.
        startActivity(getLaunchIntent(MainActivity.class));
        finish();
    }
}
