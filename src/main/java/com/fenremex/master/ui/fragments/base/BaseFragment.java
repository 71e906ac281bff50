/*
 * Base for the app's fragments: onAttach caches the host activity, onCreateView builds the view
 * through initRootView and runs view injection on it, and onViewCreated passes on to the afterView
 * hook. The loading dialog and toast helpers may be called from any thread; off the main thread
 * they repost their work through mActivity.runOnUiThread. mActivity is set only when the host is a
 * BaseActivity, and these helpers dereference it, so they depend on such a host.
 */
package com.fenremex.master.ui.fragments.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.common.widget.dialog.LoadingDialog;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.InjectUtility;

public abstract class BaseFragment extends Fragment {

    /**
     * Stays null when the host activity is not a BaseActivity.
     */
    protected BaseActivity mActivity;
    protected Context mContext;
    protected boolean isViewPrepared;
    protected LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
        // Taken from getActivity, so it is set for any host, unlike mActivity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initRootView(inflater);
        InjectUtility.initInjectedView(this, view);
        // Set once the view exists, so subclasses can tell in the visibility hooks whether views
        // are ready yet.
        isViewPrepared = true;
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after injection in onCreateView, so injected fields are already filled when
        // afterView runs.
        afterView(view, savedInstanceState);
    }

    protected void afterView(View view, Bundle savedInstanceState) {
    }

    /**
     * A null task is ignored.
     */
    protected void cancelTask(AsyncTask asyncTask) {
        if (asyncTask != null) {
            if (asyncTask.getStatus() != AsyncTask.Status.FINISHED || !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
    }

    protected void showLoadingDialog(final String title) {
        // Skips all work once the host activity reports it is destroyed.
        if (mActivity.isDestroy())
            return;
        // The dialog is created only on the main thread and only once; the title is applied at
        // creation, so later calls keep the first message and setLoadingMsg is needed to change
        // it.
        if (loadingDialog == null && Looper.getMainLooper() == Looper.myLooper()) {
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setMsg(title);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadingDialog.show();
        } else {
            // Re-enters this method on the UI thread, where the dialog is then created if needed
            // and shown.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showLoadingDialog(title);
                }
            });
        }
    }

    protected void showLoadingDialog() {
        showLoadingDialog(null);
    }

    protected void setLoadingMsg(int resId) {
        setLoadingMsg(getResources().getString(resId));
    }

    protected void setLoadingMsg(final String title) {
        // Does nothing if no dialog has been created yet, so a message set before the first show
        // is lost.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (loadingDialog != null) {
                loadingDialog.setMsg(title);
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.setMsg(title);
                    }
                }
            });
        }
    }

    protected void dismissLoadingDialog() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The isShowing check makes repeated dismiss calls harmless, including the one made
            // from onDestroy.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the fragment goes away.
        dismissLoadingDialog();
    }

    protected abstract View initRootView(LayoutInflater inflater);

    /**
     * fragment是否对用户可见
     *
     * @param isVisibleToUser
     */
    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        getUserVisibleHint();
        // The hooks run before super records the new value, so getUserVisibleHint called inside
        // them still returns the previous state.
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 当Fragment可见时调用该方法
     */
    protected void onVisible() {
    }

    /**
     * 当Fragment不可见时调用该方法
     */
    protected void onInvisible() {
    }

    /**
     * ToastUtil always receives the host activity as context, on either thread.
     */
    protected final void showToast(final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtil.showCustomToast(mActivity, msg);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showCustomToast(mActivity, msg);
                }
            });
        }
    }

    protected final void showToast(final int strId) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtil.showCustomToast(mActivity, strId);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showCustomToast(mActivity, strId);
                }
            });
        }
    }

    /**
     * Same thread handling as showToast, but the text goes through showLangCustomToast.
     */
    protected final void showLangToast(final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtil.showLangCustomToast(mActivity, msg);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLangCustomToast(mActivity, msg);
                }
            });
        }
    }

    protected final void showLangToast(final int strId) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtil.showLangCustomToast(mActivity, strId);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLangCustomToast(mActivity, strId);
                }
            });
        }
    }
}
