/*
 * Base for the login and register pages hosted by Login_RegisterActivity. The constructor binds
 * @ViewInject fields against the page's root view, and startAnimatoin flags invalid input with a
 * shake. Subclasses release references and tasks in onRecycler.
 */
package com.fenremex.master.ui.activitys.account.pager;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;

public abstract class BasePager {
    protected View mRootView;
    protected Login_RegisterActivity mActivity;
    protected Animation shake;

    public BasePager(Login_RegisterActivity mActivity, View mRootView) {
        this.mActivity = mActivity;
        this.mRootView = mRootView;
        InjectUtility.initInjectedView(this, mRootView);
    }

    protected void startAnimatoin(View view) {
        if (shake == null) {
            shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
        }
        // Shakes the field's parent container; a field whose parent is not a View stays still.
        if (view.getParent() != null && view.getParent() instanceof View) {
            ((View) view.getParent()).startAnimation(shake);
        }
    }

    public abstract void onRecycler();
}
