/*
 * Provides the shared full-screen viewer for renderings: a paging image view with a title bar, a
 * bottom info bar and a share panel that slide in and out, plus sharing and collecting of the
 * current image. Subclasses supply the pager adapter and getShareInfo. Their page taps call
 * startAnimation to toggle the bars, and the share icon calls showShare to toggle the panel. The
 * flags isTitleAndBottomShow, isShareLayoutShow and isAnimationing are shared by these toggles, so
 * the panel opens only while the bars are shown and no toggle starts while a listened animation
 * runs. onAnimationEnd completes a panel close by hiding the panel.
 */
package com.fenremex.master.ui.activitys.renderings;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.ShareInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.ShareUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.overviewpager.OverscrollViewPager;
import com.fenremex.master.ui.widget.pagertransformer.DepthPageTransformer;

public abstract class ShowRenderingsActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {


    /**
     * Callback from the subclass pager adapters: onPagerItemClick reports a tap on a page, and
     * onPagerSelected reports the title, the zero-based index within its group and the group size,
     * which the subclasses format into the n/size header.
     */
    public interface IOnPagerItemClickListener {
        public void onPagerItemClick();

        public void onPagerSelected(String title, int position, int size);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_renderings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
    }

    /**
     * Set by subclasses after super.onCreate (1 for single images, 2 for sets) and sent as is in
     * the collect request.
     */
    protected int type;

    /**
     * Set by onAnimationStart and cleared by onAnimationEnd of any listened animation; while it is
     * true, both showShare and startAnimation ignore calls.
     */
    protected volatile boolean isAnimationing;

    /**
     * Starts true because the bars are visible when the screen opens; it flips before the
     * animation plays, so it holds the target state rather than what is currently drawn.
     */
    protected boolean isTitleAndBottomShow = true;

    /**
     * True while the share panel is open or opening; it goes false as soon as the close animation
     * starts, which is what onAnimationEnd checks before hiding the panel.
     */
    protected boolean isShareLayoutShow;

    protected void prepare() {
        // Pages are separated by a 40 pixel black margin, and the depth transformer is installed
        // with reversed drawing order.
        mViewPager.getOverscrollView().setPageMargin(40);
        mViewPager.getOverscrollView().setPageMarginDrawable(android.R.color.black);
        mViewPager.getOverscrollView().setPageTransformer(true, new DepthPageTransformer());
        upIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        upOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        dowmIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        downOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        // Only upIn, downOut and dowmIn report to this listener. A bars-hide that plays only upOut
        // never sets isAnimationing.
        upIn.setAnimationListener(this);
        downOut.setAnimationListener(this);
        dowmIn.setAnimationListener(this);
        mBackView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mWeiChatFriendShareView.setOnClickListener(this);
        mWeiChatCircleShareView.setOnClickListener(this);
        mQQShareView.setOnClickListener(this);
        mQQZomeShareView.setOnClickListener(this);
        mSinaShareView.setOnClickListener(this);
        mCollectShareView.setOnClickListener(this);
        // The panel starts GONE with isShareLayoutShow false, so the first showShare call opens
        // it.
        mShareLayout.setVisibility(View.GONE);
    }

    @ViewInject(id = R.id.activity_show_renderings_title_back_iv)
    protected ImageView mBackView;

    @ViewInject(id = R.id.activity_show_renderings_title_share_iv)
    protected ImageView mShareView;

    @ViewInject(id = R.id.activity_show_renderings_bottom__info_tv)
    protected TextView mInfoTv;

    @ViewInject(id = R.id.activity_renderings_over_viewpager)
    protected OverscrollViewPager mViewPager;

    @ViewInject(id = R.id.activity_show_renderings_bottom_fl)
    protected View mBottomView;

    @ViewInject(id = R.id.activity_share_layout)
    protected View mShareLayout;

    @ViewInject(id = R.id.layout_share_weichat_friend)
    protected View mWeiChatFriendShareView;

    @ViewInject(id = R.id.layout_share_weichat_circle)
    protected View mWeiChatCircleShareView;

    @ViewInject(id = R.id.layout_share_qq)
    protected View mQQShareView;

    @ViewInject(id = R.id.layout_share_qq_zome)
    protected View mQQZomeShareView;

    @ViewInject(id = R.id.layout_share_sina)
    protected View mSinaShareView;

    @ViewInject(id = R.id.layout_share_collect)
    protected View mCollectShareView;

    protected Animation dowmIn;
    protected Animation downOut;
    protected Animation upIn;
    protected Animation upOut;

    @ViewInject(id = R.id.activity_show_renderings_bottom_index_tv)
    protected TextView mIndexTv;

    @ViewInject(id = R.id.activity_show_renderings_title_fl)
    protected View mTitleView;

    /**
     * Kept so onDestroy can cancel a collect request that is still running.
     */
    protected AsyncTask collectAsyncTask;

    @Override
    public void onClick(View v) {
        // Each share target sends the share content string with the current image and link, then
        // calls showShare, which closes the open panel. Any exception, including one from a null
        // getShareInfo, is only logged, and the panel stays open.
        switch (v.getId()) {
            case R.id.activity_show_renderings_title_back_iv:
                onBackPressed();
                break;
            case R.id.activity_show_renderings_title_share_iv:
                showShare();
                break;
            case R.id.layout_share_weichat_friend:
                try {
                    ShareInfo shareInfo = getShareInfo();
                    ShareUtil.shareWeiChat(getString(R.string.renderings_share_content), shareInfo.shareImageUrl, getShareInfo().shareUrl);
                    showShare();
                } catch (Exception e) {
                    Log.e(this, "share to weichat error" + e.getMessage());
                }
                break;
            case R.id.layout_share_weichat_circle:
                try {
                    ShareInfo shareInfo = getShareInfo();
                    ShareUtil.shareWeiChatCircle(getString(R.string.renderings_share_content), shareInfo.shareImageUrl, getShareInfo().shareUrl);
                    showShare();
                } catch (Exception e) {
                    Log.e(this, "share to weichat circle error" + e.getMessage());
                }
                break;
            case R.id.layout_share_qq:
                try {
                    ShareUtil.shareQQFriend(getString(R.string.renderings_share_content), getShareInfo().shareImageUrl, getShareInfo().shareUrl);
                    showShare();
                } catch (Exception e) {
                    Log.e(this, "share to qq error" + e.getMessage());
                }
                break;
            case R.id.layout_share_qq_zome:
                try {
                    ShareUtil.shareQQZone(getString(R.string.renderings_share_content), getShareInfo().shareImageUrl, getShareInfo().shareUrl);
                    showShare();
                } catch (Exception e) {
                    Log.e(this, "share to qq_zoom circle error" + e.getMessage());
                }
                break;
            case R.id.layout_share_sina:
                try {
                    // Sina receives the link appended to the text instead of as a separate
                    // argument.
                    ShareUtil.shareSina(getString(R.string.renderings_share_content) + getShareInfo().shareUrl, getShareInfo().shareImageUrl);
                    showShare();
                } catch (Exception e) {
                    Log.e(this, "share to sina error" + e.getMessage());
                }
                break;
            case R.id.layout_share_collect:
                // The panel closes at once; the collect result arrives later as a toast.
                doCollect();
                showShare();
                break;
        }
    }

    /**
     * Keeps a second tap from starting another request until the current one posts its result.
     */
    private boolean isCollecting;

    /**
     * Does nothing while a request is in flight or when getShareInfo returns null; the background
     * call sends the item's title, small image, size, collect parameter and this screen's type.
     */
    protected void doCollect() {
        if (!isCollecting) {
            final ShareInfo item = getShareInfo();
            if (item != null) {
                isCollecting = true;
                collectAsyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {

                    @Override
                    protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
                        return ApiAction.collectRenderings(item.title, item.smallImg, type, item.width, item.height, item.collectParam);
                    }

                    @Override
                    protected void onPostExecuteSafely(BaseResuInfo result, Exception e) throws Exception {
                        super.onPostExecuteSafely(result, e);
                        // Cleared before the result is inspected, so the next tap can collect
                        // again whatever the outcome. SUCCESS and XGT_COLLECT map to fixed
                        // messages, any other code shows the server's msg, and a null result shows
                        // the network error message.
                        isCollecting = false;
                        if (result != null) {
                            if ("SUCCESS".equals(result.code)) {
                                showToast(R.string.coolect_succect);
                            } else if ("XGT_COLLECT".equals(result.code)) {
                                showToast(R.string.collected);
                            } else {
                                showToast(result.msg);
                            }

                        } else {
                            showToast(R.string.net_error);
                        }
                    }

                }.execute();
            }
        }
    }

    /**
     * Toggles the share panel, but ignores the call while the bars are hidden or an animation
     * runs, so the panel can only open over visible bars. Opening makes the panel VISIBLE before
     * sliding it in; closing only plays downOut and leaves the hide to onAnimationEnd.
     */
    protected void showShare() {
        if (!isTitleAndBottomShow || isAnimationing) {
            return;
        }
        if (!isShareLayoutShow) {
            isShareLayoutShow = true;
            mShareLayout.setVisibility(View.VISIBLE);
            mShareLayout.startAnimation(dowmIn);
        } else {
            isShareLayoutShow = false;
            mShareLayout.startAnimation(downOut);
        }
    }

    protected abstract ShareInfo getShareInfo();

    /**
     * Handles a page tap. An open share panel is closed first and the bars stay; otherwise the
     * title and bottom bars swap between shown and hidden. The bottom bar is animated only when it
     * is VISIBLE, so a subclass that hides it gets only the title sliding.
     */
    protected void startAnimation() {
        if (isAnimationing) {
            return;
        }
        if (isShareLayoutShow) {
            showShare();
            return;
        }
        if (isTitleAndBottomShow) {
            isTitleAndBottomShow = false;
            mTitleView.startAnimation(upOut);
            if (mBottomView.getVisibility() == View.VISIBLE) {
                mBottomView.startAnimation(downOut);
            }
        } else {
            isTitleAndBottomShow = true;
            if (mBottomView.getVisibility() == View.VISIBLE) {
                mBottomView.startAnimation(dowmIn);
            }
            mTitleView.startAnimation(upIn);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimationing = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Whichever listened animation ends first clears the flag.
        isAnimationing = false;
        // Hide the share layout once its slide-out animation has finished
        if (mShareLayout.getVisibility() == View.VISIBLE && !isShareLayoutShow) {
            mShareLayout.clearAnimation();
            mShareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open share panel instead of leaving; if showShare ignores the call
        // because an animation is running, the press has no effect.
        if (isShareLayoutShow) {
            showShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending collect request through the base class's cancelTask.
        cancelTask(collectAsyncTask);
    }
}
