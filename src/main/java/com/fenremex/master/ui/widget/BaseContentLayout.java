package com.fenremex.master.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.master.R;

/**
 * FrameLayout whose first child is the content. It shows the content or one of its state views:
 * loading, error, no network, empty. The state views are made when first needed and added after
 * the content; error, no network and empty share the layout_empty view with its retry button.
 */
public class BaseContentLayout extends FrameLayout {

    private View mLoadingView;
    private AnimationDrawable mLoadingDraw;
    private View mMessageView;
    private TextView mMessageTv;
    private View mCustomEmptyView;
    private OnRetryCallback mOnRetryCallback;

    public interface OnRetryCallback {
        void OnRetry();
    }

    public BaseContentLayout(Context context) {
        super(context);
    }

    public BaseContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryCallback(OnRetryCallback callback) {
        mOnRetryCallback = callback;
    }

    public void showLoading() {
        show(getLoadingView());
    }

    public void showContent() {
        show(getChildAt(0));
    }

    /**
     * The content stays visible with the loading view over it.
     */
    public void showContentWithLoading() {
        View loadingView = getLoadingView();
        show(getChildAt(0));
        loadingView.setVisibility(VISIBLE);
        mLoadingDraw.start();
    }

    public void showError() {
        showMessage(getContext().getString(R.string.net_error_and_click_button_reload));
    }

    public void showNonet() {
        showMessage(getContext().getString(R.string.network_error));
    }

    public void showEmpty(String msg) {
        showMessage(msg);
    }

    /**
     * Shows the given view instead of the built-in empty view; it replaces any view given before.
     */
    public void showEmpty(View view) {
        if (mCustomEmptyView != view) {
            if (mCustomEmptyView != null) {
                removeView(mCustomEmptyView);
            }
            mCustomEmptyView = view;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(view);
    }

    private void showMessage(String msg) {
        if (mMessageView == null) {
            mMessageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, this, false);
            mMessageTv = (TextView) mMessageView.findViewById(R.id.layout_error_msg_tv);
            mMessageView.findViewById(R.id.layout_error_reload_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading is shown first, so the callback may switch to another state at once.
                    showLoading();
                    if (mOnRetryCallback != null) {
                        mOnRetryCallback.OnRetry();
                    }
                }
            });
            addView(mMessageView);
        }
        mMessageTv.setText(msg);
        show(mMessageView);
    }

    private View getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, this, false);
            ImageView loadingIv = (ImageView) mLoadingView.findViewById(R.id.layout_loading_iv);
            mLoadingDraw = (AnimationDrawable) loadingIv.getBackground();
            addView(mLoadingView);
        }
        return mLoadingView;
    }

    /**
     * Makes the given child the only visible one.
     */
    private void show(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
        if (mLoadingDraw != null) {
            if (view == mLoadingView) {
                mLoadingDraw.start();
            } else {
                mLoadingDraw.stop();
            }
        }
    }
}
