/*
 * Base fragment that builds its view from the subclass's initRootView, injects annotated view
 * fields into it, and then calls the afterView hook once the view exists. On attach it keeps the
 * host as mActivity when the host is a BaseActivity, and it keeps the host as mContext in every
 * case. The loading dialog, message and toast helpers check whether they are on the main looper.
 * When they are not, they repost themselves through mActivity.runOnUiThread. setUserVisibleHint
 * drives the onVisible and onInvisible hooks, and onDestroy dismisses any dialog that is still
 * showing.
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
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.dialog.LoadingDialog;

public abstract class ABaseFragment extends Fragment {

    /**
     * Stays null when the host activity is not a BaseActivity, and the dialog and toast helpers
     * use it without a check.
     */
    protected BaseActivity mActivity;
    protected Context mContext;
    protected LoadingDialog loadingDialog;

    /**
     * Set to true in onCreateView only after the root view is inflated and its annotated fields
     * are injected.
     */
    protected boolean isViewPrepared; // 界面都初始化完成

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initRootView(inflater);
        // Injection runs before the view is returned, so @ViewInject fields are already filled
        // when onViewCreated calls afterView.
        InjectUtility.initInjectedView(this, view);
        isViewPrepared = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterView(view, savedInstanceState);
    }

    /**
     * 界面都初始化完成后回调
     *
     * @param view
     * @param savedInstanceState
     */
    protected void afterView(View view, Bundle savedInstanceState) {

    }

    /**
     * 初始化root view
     *
     * @param inflater
     * @return
     */
    protected abstract View initRootView(LayoutInflater inflater);

    /**
     * 取消异步任务
     *
     * @param asyncTask
     */
    protected void cancelTask(AsyncTask asyncTask) {
        if (asyncTask != null) {
            // Returns early only when the task is both finished and cancelled. A running task, or
            // a finished one that was not cancelled, gets cancel(true), which may interrupt its
            // worker thread.
            if (asyncTask.getStatus() == AsyncTask.Status.FINISHED && asyncTask.isCancelled()) {
                return;
            }
            asyncTask.cancel(true);
        }
    }

    /**
     * 显示自定义的加载的dialog<br>
     * 自动切换主线程
     */
    protected void showLoadingDialog(final String title) {
        if (mActivity.isDestroy()) {
            return;
        }
        // The dialog is only built on the main thread. A first call from a background thread falls
        // through to the runOnUiThread branch, and the re-entrant call creates it there. The title
        // is applied only when the dialog is created, so a later call with a different title keeps
        // the old message.
        if (loadingDialog == null && Looper.getMainLooper() == Looper.myLooper()) {
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setMsg(title);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadingDialog.show();
        } else {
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

    /**
     * 显示Loading时的提示语
     *
     * @param resid 设置的资源
     */
    protected void setLoadingMsg(int resid) {
        // getResources() needs the fragment to be attached, so this overload must not be called
        // after detach.
        setLoadingMsg(this.getResources().getString(resid));
    }

    /**
     * 显示Loading时的提示语
     *
     * @param title 设置的提示语
     */
    protected void setLoadingMsg(final String title) {
        // Does nothing when no dialog has been created yet, so call showLoadingDialog first for
        // the message to take effect.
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

    /**
     * 隐藏自定义的加载的dialog<br>
     * 自动切换主线程
     */
    protected void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden, so repeated calls are
        // harmless.
        if (Looper.getMainLooper() == Looper.myLooper()) {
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
        // Closes a still-visible dialog so it does not outlive the fragment.
        dismissLoadingDialog();
    }

    @Override
    @SuppressLint("NewApi")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        getUserVisibleHint();
        // The hooks run before super stores the new hint, so getUserVisibleHint() inside onVisible
        // or onInvisible still returns the previous value.
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onInvisible() {

    }

    protected void onVisible() {

    }

    /**
     * Each toast helper calls ToastUtil directly on the main thread and otherwise posts the same
     * call to the UI thread, so it is safe to call from a background task.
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
