/*
 * A drop-down panel holding a grid of rendering options, which grows in and shrinks out with a
 * vertical scale animation. show fills the shared adapter with the list for a given category type
 * and plays the show animation; hide plays the hide animation. Both also toggle a separate mask
 * view after 300 ms, so the mask changes as the 300 ms animations finish. The panel remembers
 * which type it is showing: repeated show calls for the same type do nothing, and a call for
 * another type only swaps the grid contents. Item taps arrive from the adapter through
 * onItemSelect and are passed on to the registered listener, tagged with that type.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.RenderingsGridAdapter;
import com.fenremex.master.model.entity.ReneringsTypeInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.support.utils.inject.ViewInject;

import java.util.List;

/**
 * @class describe 装修效果图中风格等选择后的选项列表部分自定义控件
 *
 */
public class GridViewLayout extends FrameLayout implements
        RenderingsGridAdapter.IOnItemSelectedListener {

    /**
     * 返回选择的item数据回调接口
     */
    public interface IOnItemSelectedListener {
        /**
         * showType is the value passed to the most recent show call, or -1 after hide.
         */
        void onItemSelected(int showType, ReneringsTypeInfo.ReneringsType.ReneringsList reneringsList);
    }

    /**
     * 容器的显示动画
     */
    private AnimationSet showAnimation;
    /**
     * 容器的隐藏动画
     */
    private AnimationSet hideAnimation;
    /**
     * 选项列表适配器
     */
    private RenderingsGridAdapter normalAdapter;
    @ViewInject(id = R.id.popup_grid_view)
    private GridView mGridView;
    private IOnItemSelectedListener listener;
    /**
     * Set when either animation starts and cleared when it ends; isAnimaing exposes it.
     */
    private volatile boolean isAnimaing;
    /**
     * Tracks the requested state, which changes at once in show and hide rather than when the
     * animation finishes.
     */
    private boolean isShow;
    private int currentShowType = -1;

    public GridViewLayout(final Context context) {
        this(context, null);
    }

    public GridViewLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewLayout(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initEvent();
    }

    private void initEvent() {

    }

    /**
     * @function 初始化方法
     */
    private void init(final Context context) {
        View view = View.inflate(context, R.layout.layout_window_renderings,
                this);
        InjectUtility.initInjectedView(this, view);
        normalAdapter = new RenderingsGridAdapter(context);
        normalAdapter.setListener(this);

        // Scales only the height, from 10% to full size, about a pivot at half the screen width on
        // the top edge, so the panel unfolds downward.
        ScaleAnimation scaleAnimationToBig = new ScaleAnimation(1f, 1f, 0.1f,
                1.0f, SystemUtility.getScreenWidth() / 2, 0f);

        showAnimation = new AnimationSet(true);
        showAnimation.addAnimation(scaleAnimationToBig);
        showAnimation.setRepeatCount(0);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        // The overshoot curve makes the panel stretch slightly past full height before settling;
        // the hide animation uses an anticipate curve, so it swells briefly before shrinking.
        showAnimation.setInterpolator(new OvershootInterpolator());

        ScaleAnimation scaleAnimationToSmall = new ScaleAnimation(1f, 1f, 1f,
                0.1f, SystemUtility.getScreenWidth() / 2, 0f);

        hideAnimation = new AnimationSet(true);
        hideAnimation.addAnimation(scaleAnimationToSmall);
        hideAnimation.setRepeatCount(0);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AnticipateInterpolator());

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimaing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the fill-after transform so the panel is not left drawn at 10% height,
                // then removes it from layout.
                clearAnimation();
                setVisibility(GONE);
                isAnimaing = false;
            }
        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimaing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimaing = false;
            }
        });
    }

    /**
     * @function 显示选项列表布局，提供了动画特效
     */
    public void show(View maskView, final int showType,
                     final List<ReneringsTypeInfo.ReneringsType.ReneringsList> datas) {

        if (datas == null || datas.isEmpty()) {
            try {
                // When datas is null, the call to datas.size() throws, and the empty catch absorbs
                // it, so null and empty lists both just return.
                Log.e(this, "data = " + datas + " size = " + datas.size());
            } catch (NullPointerException e) {

            }

            return;
        }

        // The same type while already shown is a no-op; a different type falls through and
        // replaces the grid data.
        if (currentShowType == showType && isShow()) {
            return;
        } else {
            currentShowType = showType;
        }

        // Types 3 and 7 use the adapter's alternative cell style 1 and all others use style 0;
        // ImageTypeView maps the same pair, 3 and 7, to its colour title.
        if (showType == 3 || showType == 7) {
            normalAdapter.setShowType(1);
        } else {
            normalAdapter.setShowType(0);

        }
        mGridView.setAdapter(normalAdapter);
        normalAdapter.setDataNoClear(datas);

        // If the panel is already visible, only the data changes; the show animation and mask are
        // not replayed.
        if (isShow) {
            return;
        }
        setVisibility(View.VISIBLE);
        startAnimation(showAnimation);
        maskView.postDelayed(new MaskRunnable(maskView, true), 300);
        isShow = true;
    }

    /**
     * @function 隐藏选项列表布局，提供了动画特效
     */
    public void hide(View maskView) {
        isShow = false;
        // Stops any running show animation so the hide starts at once.
        clearAnimation();
        // Resetting the type lets the next show call proceed for any type, including the one just
        // hidden.
        currentShowType = -1;
        startAnimation(hideAnimation);
        maskView.postDelayed(new MaskRunnable(maskView, false), 300);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnGridItemSelectedListener(final IOnItemSelectedListener l) {
        listener = l;
    }

    @Override
    public void onItemSelect(int position,
                             final ReneringsTypeInfo.ReneringsType.ReneringsList reneringsList) {
        // Null items are dropped; after hide, the type passed on is -1.
        if (reneringsList != null) {
            if (listener != null) {
                listener.onItemSelected(currentShowType, reneringsList);
            }
        }
    }

    public void notifyDataChange() {
        if (normalAdapter != null)
            normalAdapter.notifyDataSetChanged();
    }

    public void clear() {
        if (normalAdapter != null)
            normalAdapter.clearData();
    }

    public boolean isAnimaing() {
        return isAnimaing;
    }

    /**
     * Posted on the mask view to set it VISIBLE or GONE after a delay; it does nothing if the view
     * is null.
     */
    public static class MaskRunnable implements Runnable {

        private boolean visible;
        private View view;

        public MaskRunnable(final View view, final Boolean visible) {
            this.view = view;
            this.visible = visible;
        }

        @Override
        public void run() {
            if (view != null) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

}
