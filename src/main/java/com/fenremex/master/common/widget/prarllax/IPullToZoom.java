package com.fenremex.master.common.widget.prarllax;

import android.content.res.TypedArray;
import android.view.View;

/**
 * it handles the interface of a listView.
 *
 * <p/> it defined the abstract methods you need to implement for parallax.
 *
 * @param <T> 滑动视图
 */
public interface IPullToZoom<T extends View> {

    /**
     * to determine whether parallax effect is enabled to start a scaled animation.
     */
    boolean isPullToZoomEnabled();

    /**
     * to determine whether the {@link #getHeaderView()}} will be hidden.
     */
    boolean isHideHeader();

    /**
     * you need this method to get root view of your layout
     */
    T getPullRootView();

    /**
     * you can get your header and handle custom properties by this method.
     */
    View getHeaderView();

    /**
     * Returns the {@link #getZoomView()}} which you want to be parallaxed
     *
     * <code>null<code/> means it will be {@link #getPullRootView()}}
     */
    View getZoomView();

    /**
     * indicate the listView is doing pull animation...
     */
    boolean isZooming();

    /**
     * indicate the listView is parallax.
     */
    boolean isParallax();

    void handleStyledAttributes(TypedArray a);
}
