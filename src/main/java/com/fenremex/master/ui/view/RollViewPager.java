/*
 * Shows a list of image URLs as pages that advance every ROLL_INTERVAL ms, wrapping from the last
 * to the first. setData fills the URLs, rebuilds the dots, installs a fresh adapter and starts the
 * timer. rollTask reposts itself on the main-thread handler, so rolling continues until stopRoll
 * or onRecycler removes it. A touch removes the pending step, and a release re-arms it a full
 * interval later while rolling is on. Each page loads its image through the ImageLoader, and the
 * loaded callback fires once every page has reported completion.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenremex.master.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Banner pager that turns to the next image every few seconds, wrapping to the first after the
 * last. Images load through the image loader; one dot per image is drawn in the given container.
 * Rolling pauses while the pager is touched.
 */
public class RollViewPager extends ViewPager {

    private static final long ROLL_INTERVAL = 4000;

    /**
     * Bound to the main looper, so rollTask and the page changes it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> imageUrls = new ArrayList<String>();
    private LinearLayout dotContainer;
    private IOnImagePressCallBack pressCallBack;
    private IOnImageLoadedCallBack loadedCallBack;
    /**
     * Positions whose image has finished loading; a set counts each page once even if it loads
     * again.
     */
    private final Set<Integer> loadedPages = new HashSet<Integer>();
    /**
     * Whether rolling was started and not stopped since; a release after a touch resumes only
     * while this is true.
     */
    private boolean rolling;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn to, yet the task still reposts
            // itself. Example with 3 pages: 0, 1, 2, then (2 + 1) % 3 = 0.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            handler.postDelayed(this, ROLL_INTERVAL);
        }
    };

    public interface IOnImagePressCallBack {
        void onPress(int index);
    }

    public interface IOnImageLoadedCallBack {
        void onloaded();
    }

    public RollViewPager(Context context) {
        this(context, null);
    }

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dots follow the selected page whether it changed by rolling or by a swipe.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (dotContainer != null) {
                    selectDot(position);
                }
            }
        });
    }

    public void setCallBack(IOnImagePressCallBack callBack) {
        pressCallBack = callBack;
    }

    /**
     * Called once, when every image has loaded.
     */
    public void setImageLoadedCallBack(IOnImageLoadedCallBack callBack) {
        loadedCallBack = callBack;
    }

    public void setData(List<String> urls, LinearLayout dotContainer) {
        imageUrls.clear();
        // The list is copied, so later changes to urls do not affect the pager.
        imageUrls.addAll(urls);
        // Load tracking starts over for the new URLs.
        loadedPages.clear();
        this.dotContainer = dotContainer;
        initDots();
        // Every page is made once and kept, so each image loads once.
        setOffscreenPageLimit(Math.max(1, imageUrls.size()));
        setAdapter(new RollAdapter());
        // Restarting removes any step still pending from earlier data, so the timer never runs
        // twice.
        reStartRoll();
    }

    public void stopRoll() {
        rolling = false;
        handler.removeCallbacks(rollTask);
    }

    /**
     * Starts rolling again from now; does nothing before setData.
     */
    public void reStartRoll() {
        if (getAdapter() == null) {
            return;
        }
        rolling = true;
        // Removing first keeps a single pending step, so repeated calls do not speed up rolling.
        handler.removeCallbacks(rollTask);
        handler.postDelayed(rollTask, ROLL_INTERVAL);
    }

    /**
     * Stops rolling for good and lets go of the callbacks.
     */
    public void onRecycler() {
        stopRoll();
        pressCallBack = null;
        loadedCallBack = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press cancels the pending step so the page does not turn under the finger;
                // rolling itself stays on.
                handler.removeCallbacks(rollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After stopRoll, a release leaves the pager still.
                if (rolling) {
                    handler.removeCallbacks(rollTask);
                    handler.postDelayed(rollTask, ROLL_INTERVAL);
                }
                break;
        }
        // Touches still reach the pager, so swipes work while rolling is paused.
        return super.dispatchTouchEvent(ev);
    }

    private void initDots() {
        dotContainer.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Dots are 8dp square with 4dp on each side; at density 2 that gives 16px dots with 16px
        // between them.
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dotContainer.addView(dot);
        }
        // The first dot is lit to match the first page.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            dotContainer.getChildAt(i).setBackgroundResource(i == position ? R.mipmap.guide_red_sel : R.mipmap.guide_red_);
        }
    }

    private class RollAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new ImageView. Its click reads pressCallBack at click time, so a
            // callback set after setData still applies.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pressCallBack != null) {
                        pressCallBack.onPress(position);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // add returns false for a position already counted, so the callback runs once,
                    // when the last distinct page completes. Example with 3 URLs: completions for
                    // 0, 2, 0, 1 fire it on the fourth.
                    if (loadedPages.add(position) && loadedPages.size() == imageUrls.size() && loadedCallBack != null) {
                        loadedCallBack.onloaded();
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's view leaves the container; with the offscreen limit set to the page
            // count, pages are kept while this adapter is in use.
            container.removeView((View) object);
        }
    }
}
