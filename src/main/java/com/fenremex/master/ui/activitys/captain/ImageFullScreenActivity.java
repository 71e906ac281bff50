/*
 * Shows an array of image addresses full screen in a swipeable pager, starting at a given index,
 * over a background that fades in. start opens it with a scale-up animation from the tapped view.
 * init reads the index and array, starts the fade, then sets up the pager and the page counter.
 * Each page is a zoomable PhotoView that closes the screen on a tap, and closing by tap or by back
 * skips the exit transition.
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.TimeAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.fenremex.master.R;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.photoview.PhotoView;
import com.fenremex.master.ui.widget.photoview.PhotoViewAttacher;

public class ImageFullScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public int position;
    public String[] imageData;
    /**
     * Kept as a field so the animator listener can still change its alpha after init returns.
     */
    private Drawable drawable;
    @ViewInject(id = R.id.viewpager)
    private ViewPager viewpager;
    @ViewInject(id = R.id.indicator)
    private TextView indicator;
    @ViewInject(id = R.id.image_root)
    private RelativeLayout image_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        position = getIntent().getIntExtra("position", 0);
        imageData = getIntent().getStringArrayExtra("images");
        drawable = getResources().getDrawable(R.drawable.full_image_bg);
        // Starts fully transparent; the animator below raises the alpha from 0 to 255 over 250 ms.
        drawable.setAlpha(0);
        image_root.setBackgroundDrawable(drawable);
        ValueAnimator valueAnimator = TimeAnimator.ofInt(0, 255).setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                drawable.setAlpha(alpha);
            }
        });
        valueAnimator.start();
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewpager.setAdapter(myPagerAdapter);
        // The listener is set after the start page is chosen, so onPageSelected is not called for
        // it and the counter text is set by hand at the end of init.
        viewpager.setCurrentItem(position);
        viewpager.setOnPageChangeListener(this);
        // A single image needs no counter, so it is hidden, though its text is still set below.
        if(imageData.length==1){
            indicator.setVisibility(View.GONE);
        }
        // Pages count from zero and position + 1 is added as numbers before the text is joined, so
        // index 2 of 5 images shows 3/5.
        indicator.setText(position + 1 + "/" + imageData.length);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_iamge_full;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same numbering as in init: the page at index 0 shows 1/total.
        indicator.setText(position + 1 + "/" + imageData.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    public static void start(Activity mContext, int position, String[] images, View view) {
        // The new screen scales up from a 100 by 100 pixel area at the top-left corner of the
        // given view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, 100, 100);
        Intent intent = new Intent();
        intent.setClass(mContext, ImageFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("images", images);
        ActivityCompat.startActivity(mContext, intent, options.toBundle());
    }

    /**
     * 每个页面的view数据
     */
    class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            // A null array gives a pager with no pages.
            return imageData == null ? 0 : imageData.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ImageFullScreenActivity.this);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap closes the screen the same way as back, with no exit transition.
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            // Each page is a new view added at full size; destroyItem removes it again, and
            // isViewFromObject compares by identity because instantiateItem returns the view
            // itself as the key object.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderUtil.displayImage(photoView,imageData[position]);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
