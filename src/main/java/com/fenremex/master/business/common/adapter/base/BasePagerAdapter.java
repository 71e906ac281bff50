/*
 * Each page object is the View itself: isViewFromObject compares by identity and destroyItem
 * removes that view. A subclass's instantiateItem must therefore add the view to the container and
 * return that same view.
 */
package com.fenremex.master.business.common.adapter.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are views; subclasses add them in instantiateItem.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public BasePagerAdapter() {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
