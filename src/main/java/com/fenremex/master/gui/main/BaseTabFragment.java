package com.fenremex.master.gui.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.fenremex.base.util.DLog;

import java.lang.ref.WeakReference;

public abstract class BaseTabFragment extends Fragment implements StartToLoadData {
    private final String TAG = getClass().getSimpleName();
    protected MyHandler handler;
    /**
     * Becomes true once onCreate has run. startLoadData polls this flag.
     */
    protected boolean isOnCreateFinish = false;

    /**
     * Holds the activity weakly so pending delayed posts do not keep it alive. It is used only for
     * postDelayed; handleMessage does nothing beyond the null check.
     */
    protected static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so isOnCreateFinish stays true
        // across them.
        this.setRetainInstance(true);
        isOnCreateFinish = true;
    }

    @Override
    public void start() {
        startLoadData();
    }

    /**
     * If start() comes before onCreate, this retries every 300 ms until onCreate has run, then
     * calls loadData once. A tab removed in the meantime stops retrying.
     */
    protected void startLoadData() {
        if (isOnCreateFinish) {
            loadData();
        } else {
            DLog.v(TAG, "延迟加载");
            if (handler == null) {
                handler = new MyHandler(getActivity());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) { // a tab taken off its recreated screen meanwhile has no views to load into
                        startLoadData();
                    }
                }
            }, 300);

        }
    }

    /**
     * 被外部调用
     */
    protected abstract void loadData();
}
