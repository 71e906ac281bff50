/*
 * Shows one of four layers inside a FrameLayout: a loading placeholder, the content, a failure
 * view or an empty view. setViewLayer makes the chosen view VISIBLE and every other child GONE. It
 * inflates placeholders on first use and appends them as children, so the content must be the
 * first child declared in the layout. The failure and empty views inflated here share one reload
 * listener, which goes back to loading and calls the registered OnReloadCallback.
 */
package com.fenremex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenremex.base.R;
import com.fenremex.base.util.DLog;

/**
 * 显示加载的view组件
 */
public class ContentLayout extends FrameLayout {

    public static final int LAYER_LOADING = 0;
    public static final int LAYER_CONTENT = 1;
    public static final int LAYER_LOAD_FAILD = 2;
    public static final int LAYER_LOAD_EMPTY = 3;
    private View loadingView, loadFaildView, loadEmptyView;

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public View getLoadFaildView() {
        return loadFaildView;
    }

    /**
     * A view set here is used as is: the reload listener is wired only when this class inflates
     * its own failure view.
     */
    public void setLoadFaildView(View loadFaildView) {
        this.loadFaildView = loadFaildView;
    }

    public View getLoadEmptyView() {
        return loadEmptyView;
    }

    public void setLoadEmptyView(View loadEmptyView) {
        this.loadEmptyView = loadEmptyView;
    }

    public ContentLayout(Context context) {
        super(context);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DLog.i("ContentLayout", "onAttachedToWindow");
        // Skipped in edit mode so the layout preview shows the children as declared.
        if (!isInEditMode()) {
            setViewLayer(LAYER_LOADING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DLog.i("ContentLayout", "onDetachedFromWindow");
    }

    private OnReloadCallback callback;

    public interface OnReloadCallback {
        void onReload();
    }

    public void setOnReloadCallback(OnReloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Children are matched by identity. Example: with the content at index 0 and the loading view
     * at index 1, the first LAYER_LOAD_FAILD call hides both and appends the inflated failure view
     * at index 2.
     */
    public void setViewLayer(int viewLayer) {
        View appearView = getView(viewLayer);

        boolean isFound = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == appearView) {
                isFound = true;
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
        if (!isFound) {
            addView(appearView);
        }
    }

    private View getView(int viewType) {
        // 0 加载中 1显示内容 2加载失败 3无数据
        View view = null;
        switch (viewType) {
            case LAYER_LOADING:
                if (loadingView == null) {
                    loadingView = inflate(getContext(), R.layout.base_layout_loading, null);
                }
                view = loadingView;
                break;
            case LAYER_CONTENT:
                // Placeholders are appended after existing children by addView here, so index 0
                // stays the content.
                view = getChildAt(0);
                break;
            case LAYER_LOAD_FAILD:
                if (loadFaildView == null) {
                    loadFaildView = inflate(getContext(), R.layout.base_layout_load_faild, null);
                    loadFaildView.findViewById(R.id.reload).setOnClickListener(onClickListener);
                }
                view = loadFaildView;
                break;
            case LAYER_LOAD_EMPTY:
                if (loadEmptyView == null) {
                    loadEmptyView = inflate(getContext(), R.layout.base_layout_load_empty, null);
                    loadEmptyView.findViewById(R.id.reloadEmpty).setOnClickListener(onClickListener);
                }
                view = loadEmptyView;
                break;
        }
        return view;
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // With no callback the click does nothing. Loading is shown before onReload so the
            // callback can switch to another layer itself.
            if (callback != null) {
                setViewLayer(LAYER_LOADING);
                callback.onReload();
            }
        }
    };
}
