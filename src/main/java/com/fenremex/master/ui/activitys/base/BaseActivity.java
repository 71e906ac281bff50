/*
 * Common base for the app's activities. On create it registers with AppManager, sets the layout
 * from getLayoutResID and runs view injection; on destroy it unregisters, marks itself destroyed
 * and dismisses the loading dialog. The loading-dialog methods can be called from any thread and
 * move their work onto the UI thread. It also holds toast helpers, MobclickAgent session calls in
 * onResume and onPause, AsyncTask cancellation and a self-restart.
 */
package com.fenremex.master.ui.activitys.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.litesuits.android.async.AsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.business.manager.AppManager;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.ui.widget.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    protected LoadingDialog loadingDialog;
    /**
     * 是否已销毁
     */
    protected boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        isDestroy = false;
        // A layout id of 0 or below skips both setContentView and injection. Injection must follow
        // setContentView so the annotated views can be found.
        if (getLayoutResID() > 0) {
            setContentView(getLayoutResID());
            InjectUtility.initInjectedView(this);

        }
    }

    protected abstract int getLayoutResID();

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed, so showLoadingDialog runnables still queued for the
        // UI thread see it and do nothing.
        isDestroy = true;
        AppManager.getAppManager().removeActivity(this);
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Final, so every subclass reports the same flag that onCreate and onDestroy maintain.
     */
    public final boolean isDestroy() {
        return isDestroy;
    }


    protected final void showToast(String msg) {
        ToastUtil.showCustomToast(this, msg);
    }

    protected final void showToast(int strId) {
        ToastUtil.showCustomToast(this, strId);
    }

    protected final void showLangToast(String msg) {
        ToastUtil.showLangCustomToast(this, msg);
    }

    protected final void showLangToast(int strId) {
        ToastUtil.showLangCustomToast(this, strId);
    }

    protected void closeApp() {
        AppManager.getAppManager().AppExit(this);
    }

    /**
     * 显示加载对话框
     *
     * @param title 弹出加载对话框时显示的名字
     */
    public void showLoadingDialog(final String title) {
        if (!isDestroy()) {
            // The dialog is created once, lazily, and only on the main thread. The title is
            // applied only at creation, so later calls with another title keep the old message
            // unless setLoadingMsg is used.
            if (loadingDialog == null && Looper.getMainLooper() == Looper.myLooper()) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMsg(title);
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                loadingDialog.show();
            } else {
                // Off the main thread the call reposts itself to the UI thread, where the creation
                // branch can run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog(title);
                    }
                });
            }
        }
    }

    /**
     * 显示默认加载对话框
     */
    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * 设置提示文字
     *
     * @param resId
     */
    public void setLoadingMsg(int resId) {
        setLoadingMsg(getResources().getString(resId));
    }

    /**
     * 设置提示文字
     *
     * @param title
     */
    public void setLoadingMsg(final String title) {
        // Does nothing until a dialog has been created.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (loadingDialog != null) {
                loadingDialog.setMsg(title);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.setMsg(title);
                    }
                }
            });
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden, so onDestroy can
        // call it unconditionally.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * 刷新本页面
     */

    public final void reload() {
        Intent intent = getIntent();
        // Transitions are suppressed on both the finish and the restart, and the relaunched intent
        // carries FLAG_ACTIVITY_NO_ANIMATION, so the screen appears to refresh in place.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * 获取当前页面的最顶层布局
     *
     * @return
     */
    public final View getRootView() {
        View rootview = null;
        try {
            rootview = getWindow().getDecorView();
        } catch (Exception e) {
            //ignore
        }
        return rootview;
    }

    /**
     * 得到启动另外Activity要<strong>启动的意图</strong>
     *
     * @param klass 目标Activity
     * @return 启动的意图
     */
    public final Intent getLaunchIntent(Class<? extends BaseActivity> klass) {
        return new Intent(this, klass);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; it is paired with MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    /**
     * Ignores null and skips a task that is both finished and cancelled. Otherwise it cancels with
     * interrupt allowed.
     */
    protected void cancelTask(AsyncTask task) {
        if (task == null) {
            return;
        }
        if (task.getStatus() == AsyncTask.Status.FINISHED && task.isCancelled()) {
            return;
        }
        task.cancel(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
