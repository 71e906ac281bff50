/*
 * Shows a swipeable guide. onInit runs after the views bind and makes one full-size image page per
 * GUIDE_PICS entry. It then appends an end page whose start button opens the main tab screen and
 * finishes this one. GuideAdapter serves that fixed list of views to the pager.
 */
package com.fenremex.master.gui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenremex.master.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.old_activity_guide)
public class GuideActivity extends BaseMainActivity {
    public Handler handler;
    public Button loginButton;
    /**
     * Each drawable here becomes one page, in order, before the end page.
     */
    private static final int GUIDE_PICS[] =
            {
                    R.drawable.sp0
            };

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, GuideActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @AfterViews
    public void onInit() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < GUIDE_PICS.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(GUIDE_PICS[i]);
            views.add(iv);
        }
        // The end page always comes last, so with the single entry in GUIDE_PICS the pager has two
        // pages.
        View end = View.inflate(this, R.layout.activity_guide_end, null);
        end.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainTabActivity.start(GuideActivity.this);
                GuideActivity.this.finish();
            }
        });
        views.add(end);
        viewPager.setAdapter(new GuideAdapter(views));
    }

    class GuideAdapter extends PagerAdapter {
        private ViewGroup.LayoutParams params;
        private List<View> views;

        public GuideAdapter(List<View> views) {
            this.views = views;
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), params);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
