package com.fenremex.master.ui.widget.observablescrollview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that remembers the fragments it currently holds, so a page's fragment
 * can be looked up by position.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mPages = new SparseArray<Fragment>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also covers fragments restored from saved state, which getItem never sees
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mPages.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    /**
     * The fragment at the position, or null when that page is not created or was destroyed.
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    protected abstract Fragment createItem(int position);
}
