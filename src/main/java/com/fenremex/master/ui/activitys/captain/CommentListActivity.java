/*
 * Shows a rating header and a tabbed pager of comment lists whose shared header collapses as the
 * current list scrolls. onCreate reads the "id" and "name" extras, builds the views, then
 * getCommentList fetches the first page. On success it animates the rating header and creates the
 * pager adapter, which hands that same response to every page fragment. Scroll events from the
 * current page's list go through onScrollChanged, which clamps the offset, moves the header and
 * tab strip in translateTab, and pushes that offset to the other live pages and to pages created
 * later. A floating button and a double tap on the title bar both scroll the current list to the
 * top.
 */
package com.fenremex.master.ui.activitys.captain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.TimeAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.fenremex.master.R;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.CommentList;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.fragments.zxcaptain.CommentListFragment;
import com.fenremex.master.ui.view.CommentNavBar;
import com.fenremex.master.ui.widget.BaseContentLayout;
import com.fenremex.master.ui.widget.NumWheel;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.observablescrollview.CacheFragmentStatePagerAdapter;
import com.fenremex.master.ui.widget.observablescrollview.ObservableListView;
import com.fenremex.master.ui.widget.observablescrollview.ScrollState;
import com.fenremex.master.ui.widget.observablescrollview.ScrollUtils;
import com.fenremex.master.ui.widget.observablescrollview.Scrollable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseActivity implements View.OnClickListener,
        BaseContentLayout.OnRetryCallback {


    /**
     * Target id from the "id" extra; it is the request parameter, part of the task's key string,
     * and is passed to each page and to the order check.
     */
    private String uid;
    public String name;
    private TitleBarLayout mTitleBar;
    private NumWheel numWheelBar;
    private ViewPager mPager;
    private CommentPagerAdapter mPagerAdapter;
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    private BaseContentLayout mBaseContentLayout;
    private List<CommentList.Node> nodeList;
    private CommentNavBar navBar;
    /**
     * Page count read from the nav bar in initView; static so the static nested adapter's getCount
     * can reach it.
     */
    private static int count;
    private ImageView goTopView;
    private View mHeaderView;

    /**
     * Distance in pixels (80dp converted for the screen density) that the go-top button rises when
     * shown.
     */
    private int minTopViewTranslationHeight;
    /**
     * Time of the previous title bar click, used to detect a double tap.
     */
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before initView because the title text is built from name.
        uid = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");

        initView();
        getCommentList();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_comment_flexiblespace;
    }

    private void initView() {

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.captain_comment_flexibleSpace_header_height);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        minTopViewTranslationHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        mBaseContentLayout = (BaseContentLayout) findViewById(R.id.root);
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(name + getString(R.string.captain));
        mPager = (ViewPager) findViewById(R.id.pager);
        navBar = (CommentNavBar) findViewById(R.id.comment_nav);
        navBar.setViewPager(mPager);
        count = navBar.getCount();
        findViewById(R.id.find_decorate_btn).setOnClickListener(this);
        mHeaderView = findViewById(R.id.header);
        goTopView = (ImageView) findViewById(R.id.comment_go_top);
        goTopView.setOnClickListener(this);
        ViewCompat.setElevation(navBar, 3.0F);
        mBaseContentLayout.setOnRetryCallback(this);
        // Once the nav bar is laid out, header and tabs take their scrollY 0 places: with a 300px
        // header and 50px tabs the tab strip sits 250px down, just under the header.
        ScrollUtils.addOnGlobalLayoutListener(navBar, new Runnable() {
            @Override
            public void run() {
                translateTab(0, false);
            }
        });

        // Double tap on the title bar scrolls the current list back to the top
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks less than 1500 ms apart count as a double tap; lastTime updates on every
                // click, so clicks at 0, 1200 and 2000 ms trigger goTop twice.
                if (System.currentTimeMillis() - lastTime < 1500) {
                    goTop();
                    Log.d("CommentListActivity", ">>>goTop");
                }
                lastTime = System.currentTimeMillis();
            }
        });
    }

    public void getCommentList() {

        // The loading view stays until the callback switches to content or to the error view,
        // whose retry calls this method again through OnRetry.
        mBaseContentLayout.showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // Only the first page of five is requested here; the response fills the header and is
        // given whole to every page fragment.
        params.put("pageSize", 5);
        params.put("pageIndex", 0);

        CacheAsyncTask<Map<String, Object>, Void, CommentList> task = new CacheAsyncTask<Map<String, Object>, Void, CommentList>(this, "CommentList#header" + uid) {
            @Override
            protected CommentList doConnectNetwork(Map<String, Object>... maps) throws Exception {

                String rawJsonString = HttpUtils.doPost("http://api.decor-service.example/main/shifu/comment", maps[0]);

                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, CommentList.class);
            }

            @Override
            protected void onPostExecuteSafely(CommentList baseResuInfo, Exception e) throws Exception {

                // A null result or a failing result code shows the error view; only success fills
                // the header and builds a new adapter.
                if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                    mBaseContentLayout.showContent();

                    updateHeaderData(baseResuInfo);
                    initPagerAdapter(baseResuInfo);
                } else {
                    mBaseContentLayout.showError();
                }
            }
        };

        task.execute(params);

    }

    /**
     * Offscreen limit 2 keeps up to two pages on each side of the current one alive, so
     * propagateScroll can reach their views.
     */
    private void initPagerAdapter(CommentList nodeList) {
        mPagerAdapter = new CommentPagerAdapter(getSupportFragmentManager(), nodeList, uid);
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mPagerAdapter);
    }

    private void updateHeaderData(CommentList baseResuInfo) {
        numWheelBar = (NumWheel) findViewById(R.id.captain_detail_numWheelBar);
        final RatingBar sg_rb = (RatingBar) findViewById(R.id.comment_header_sg_rb);
        final RatingBar zr_rb = (RatingBar) findViewById(R.id.comment_header_zr_rb);
        final RatingBar ss_rb = (RatingBar) findViewById(R.id.comment_header_ss_rb);

        // Star values arrive as strings and are parsed with Float.valueOf, so a null or
        // non-numeric value throws before any animation starts.
        int zhProcess = baseResuInfo.getSynthe();
        float sgProcess = Float.valueOf(baseResuInfo.getLinkStar());
        float zrProcess = Float.valueOf(baseResuInfo.getServeStar());
        float ssProcess = Float.valueOf(baseResuInfo.getTimeStar());

        // Each of the four values animates from 0 to its target over 500 ms; the wheel takes ints,
        // the rating bars floats.
        final ValueAnimator zhValueAnimator = TimeAnimator.ofInt(0, zhProcess).setDuration(500);
        zhValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                numWheelBar.setProcess(value);
            }
        });
        zhValueAnimator.start();
        final ValueAnimator sgValueAnimator = TimeAnimator.ofFloat(0, sgProcess).setDuration(500);
        sgValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                sg_rb.setRating(value);

            }
        });
        sgValueAnimator.start();
        final ValueAnimator zrValueAnimator = TimeAnimator.ofFloat(0, zrProcess).setDuration(500);
        zrValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                zr_rb.setRating(value);
            }
        });
        zrValueAnimator.start();
        final ValueAnimator ssValueAnimator = TimeAnimator.ofFloat(0, ssProcess).setDuration(500);
        ssValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ss_rb.setRating(value);

            }
        });
        ssValueAnimator.start();
    }

    private void goTop() {
        // Each step tolerates a missing adapter, fragment, view or list, so a tap before loading
        // finishes does nothing.
        Fragment fragment = mPagerAdapter == null ? null : mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (null != fragment) {
            View v = fragment.getView();
            if (null != v) {
                ObservableListView olistView = (ObservableListView) v.findViewById(R.id.scroll);
                if (null != olistView) {
                    // Puts list row 1 mTabHeight pixels below the list top, leaving the tab
                    // strip's height clear above it.
                    olistView.setSelectionFromTop(1, mTabHeight);
                }
            }
        }
    }

    /**
     * DOWN hides the go-top button and UP shows it; other states leave it as it is.
     */
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.DOWN) {
            hideGoTopView();
        } else if (scrollState == ScrollState.UP) {
            showGoTopView();
        }
    }

    private void showGoTopView() {
        float goTopViewTranslationY = ViewHelper.getTranslationY(goTopView);
        float navBarTranslationY = ViewHelper.getTranslationY(navBar);
        // The button rises only from rest, and only when the tab strip's translation is 0, which
        // translateTab sets once scrollY reaches header height minus tab height, the fully
        // collapsed header.
        if (goTopViewTranslationY == 0 && navBarTranslationY == 0) {
            // Cancelling first keeps a running animation from fighting the new one.
            ViewPropertyAnimator.animate(goTopView).cancel();
            ViewPropertyAnimator.animate(goTopView).translationY(-minTopViewTranslationHeight).setDuration(200).start();
        }
    }

    private void hideGoTopView() {
        float goTopViewTranslationY = ViewHelper.getTranslationY(goTopView);
        // The exact comparison means a button still mid-animation is neither hidden nor shown
        // again.
        if (goTopViewTranslationY == -minTopViewTranslationHeight) {
            ViewPropertyAnimator.animate(goTopView).cancel();
            ViewPropertyAnimator.animate(goTopView).translationY(0).setDuration(200).start();
        }
    }

    public void onScrollChanged(int scrollY, Scrollable s) {
        // Scroll events from any page's list arrive here; only the list belonging to the current
        // page moves the header.
        CommentListFragment fragment = (CommentListFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (null != fragment) {
            View view = fragment.getView();
            if (null != view) {
                Scrollable scrollable = (Scrollable) view.findViewById(R.id.scroll);
                if (scrollable != null) {
                    if (scrollable == s) {
                        // Only the current page's list drives the header and the other pages
                        int adjustedScrollY = Math.min(scrollY, mFlexibleSpaceHeight - mTabHeight);
                        // The offset is capped at header height minus tab height: with 300 and 50,
                        // scrollY 400 becomes 250, the fully collapsed position.
                        translateTab(adjustedScrollY, false);
                        propagateScroll(adjustedScrollY);
                    }
                }
            }
        }
    }

    /**
     * The header moves up by scrollY, clamped between tab height minus header height and 0; the
     * tab strip sits at header height minus tab height minus scrollY, clamped between 0 and that
     * maximum. With a 300px header and 50px tabs, scrollY 100 gives header -100 and tabs 150;
     * scrollY 250 or more gives -250 and 0, so the tabs rest at the top.
     */
    private void translateTab(int scrollY, boolean animated) {
        View tabs = findViewById(R.id.header);
        // Translate header
        int minOverlayTransitionY = mTabHeight - mFlexibleSpaceHeight;
        ViewHelper.setTranslationY(tabs, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));

        // Translate tabs
        ViewPropertyAnimator.animate(navBar).cancel();
        float tabsMaxTranslationY = mFlexibleSpaceHeight - mTabHeight;
        float translationY = ScrollUtils.getFloat(-scrollY + mFlexibleSpaceHeight - mTabHeight, 0, tabsMaxTranslationY);
        // Animated moves take 200 ms; every call in this class passes false, so the translation is
        // set at once while tracking a scroll.
        if (animated) {
            ViewPropertyAnimator.animate(navBar).translationY(translationY).setDuration(200).start();
        } else {
            ViewHelper.setTranslationY(navBar, translationY);
        }
    }

    /**
     * Stores the offset in the adapter first so pages created later start from it, then aligns
     * every live page except the current one, whose own list produced the scroll.
     */
    private void propagateScroll(int scrollY) {
        // Set scrollY for the fragments that are not created yet
        mPagerAdapter.setScrollY(scrollY);

        // Set scrollY for the active fragments
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Skip current item
            if (i == mPager.getCurrentItem()) {
                continue;
            }

            // Skip destroyed or not created item
            Fragment f = mPagerAdapter.getItemAt(i);
            if (f == null) {
                continue;
            }

            View view = f.getView();
            if (view == null) {
                continue;
            }
            propagateScroll(view, scrollY);

            // Keep the fragment's flexible space in sync with the shared scroll position
            ((CommentListFragment) f).updateFlexibleSpace(scrollY);
        }
    }


    @SuppressLint("NewApi")
    private void propagateScroll(View view, int scrollY) {

        // The found view is cast to ObservableListView, so the scroll id in the page layout must
        // hold that type.
        Scrollable scrollView = (Scrollable) view.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }

        // Move the list so that its scroll offset matches the shared one
        ObservableListView listView = (ObservableListView) scrollView;
        // Nothing moves until the list has at least one laid-out child, since the row height comes
        // from it.
        View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild != null) {

            int offset = scrollY;

            int position = 0;
            // Up to the header height the offset is applied to row 0 directly; beyond it, the
            // offset splits into whole rows of the first child's height plus a remainder, e.g.
            // scrollY 350 with 100px rows gives row 3 shifted up 50px.
            if (mFlexibleSpaceHeight < scrollY) {
                int baseHeight = firstVisibleChild.getHeight();
                position = scrollY / baseHeight;
                offset = scrollY % baseHeight;

            }

            // A negative top value shifts the chosen row up by offset, so the list appears
            // scrolled by that amount.
            listView.setSelectionFromTop(position, -offset);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_go_top:
                goTop();
                break;
            case R.id.find_decorate_btn:
                // A user who is not logged in is sent to the login screen instead of the order
                // check.
                if (UserAccountManager.getInstance().isLogined())
                    validateOrder(uid, this);
                else
                    startActivity(getLaunchIntent(Login_RegisterActivity.class));
                break;
        }
    }

    /**
     * The loading dialog stays up until ValidateOrderUtil reports back; on success the order form
     * opens in find mode with this uid, otherwise the returned message is shown.
     */
    private void validateOrder(final String uid, final Activity mContext) {
        showLoadingDialog();
        ValidateOrderUtil.validate(uid, new ValidateOrderUtil.ValidateResult() {
            @Override
            public void onValidate(boolean isSuccess, String msg) {
                dismissLoadingDialog();
                if (isSuccess) {
                    DecorateActivity.startFindDecorate(mContext, uid);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void OnRetry() {
        getCommentList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one CommentListFragment per page, each given its position, the whole first response,
     * the uid and the last shared scroll offset.
     */
    private static class CommentPagerAdapter extends CacheFragmentStatePagerAdapter {


        private CommentList nodeList;
        /**
         * Last offset from propagateScroll; 0 until the first scroll.
         */
        private int mScrollY;
        private String mUid;


        public CommentPagerAdapter(FragmentManager fm, CommentList nodeList, String uid) {
            super(fm);
            this.nodeList = nodeList;
            mUid = uid;
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f;
            f = new CommentListFragment();
            Bundle args = new Bundle();
            // Passing the offset lets a page created after scrolling open aligned with the header.
            if (mScrollY >= 0) {
                args.putInt("ARG_SCROLL_Y", mScrollY);
            }
            args.putInt("position", position);
            args.putSerializable("node", nodeList);
            args.putString("uid", mUid);
            f.setArguments(args);

            return f;
        }

        @Override
        public int getCount() {
            // The page count is the static count read from the nav bar, so it is only set once
            // initView has run.
            return count;
        }

    }

    /**
     * Extras "id" and "name" match what onCreate reads.
     */
    public static void start(Context ctx, String id, String name) {

        Intent intent = new Intent();
        intent.setClass(ctx, CommentListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
    }
}
