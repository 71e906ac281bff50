package com.fenremex.master.gui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the pages of MasterDetailActivity; each page loads its data the first time it becomes
 * visible (setUserVisibleHint).
 */
public class BaseViewPagerFragment extends Fragment {

    /** The page has loaded its data once. */
    protected boolean hadLoadData = false;
    /** A load is running. */
    protected boolean loadingData = false;

    /**
     * The pager marks its first page visible before the page is attached; repeat that once the
     * page is ready, so its first load runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !hadLoadData) {
            setUserVisibleHint(true);
        }
    }
}
