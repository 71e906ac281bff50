/*
 * Switches a frame between four layers: loading, content, load failed and empty. At any time
 * exactly one child is VISIBLE and the rest are GONE. The content layer is the layout's first
 * child. The loading and failed views are inflated on first use and added as new children. Empty
 * uses a caller-supplied view if one is set, otherwise it shares the failed view with a different
 * message. Clicking reload, or the custom empty view, returns to loading and calls the reload
 * callback.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.Log;

public class ContentLayout extends FrameLayout {
    /**
     * Layer codes accepted by setViewLayer. For any other value getView returns null.
     */
    public static final int LAYER_LOADING = 0; // 正在加载
    public static final int LAYER_CONTENT = 1; // 当前显示的内容
    public static final int LAYER_LOAD_FAILD = 2; //加载出错
    public static final int LAYER_LOAD_EMPTY = 3; //内容为空
    private View loadingView; //加载中的视图
    private View loadFaildView; //加载失败的视图
    private AnimationDrawable lodingDraw;
    private OnReloadCallback callback;
    private TextView contentview_empty_msg;
    private ImageView loadingImageView;
    private Button reloadBtn; // 重加载按钮
    private View loadEmptyView; // 内容为空的视图
    /**
     * Set only by setLoadEmptyView. Once set, the empty layer uses that view instead of the shared
     * failed view.
     */
    private boolean userOtherEmptyView;//是否使用自定义的空视图

    /**
     * 设置自定义的空界面
     */
    public void setLoadEmptyView(View view) {
        // A null view is ignored, so the default empty view stays in use.
        if (view != null) {
            this.loadEmptyView = view;
            userOtherEmptyView = true;
            loadEmptyView.setOnClickListener(onClickListener);
        }
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getLoadFaildView() {
        return loadFaildView;
    }

    /**
     * Shared by the reload button and the custom empty view. Without a callback a click changes
     * nothing, so the screen never sits on loading with no reload running.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                setViewLayer(LAYER_LOADING);
                callback.onReload();
            }
        }
    };

    public ContentLayout(Context context) {
        super(context);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // Starts on loading once inflated; attaching to the window later keeps the layer the
            // owner chose, even when its data came first.
            setViewLayer(LAYER_LOADING);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(ContentLayout.class.getSimpleName(), "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(ContentLayout.class.getSimpleName(), "onDetachedFromWindow");
    }

    public void setOnReloadCallback(OnReloadCallback callback) {
        this.callback = callback;
    }

    public interface OnReloadCallback {
        void onReload();
    }

    /**
     * 设置当前视图的显示层
     */
    public void setViewLayer(int layer) {
        // Inflates the view for the layer if needed, then starts or stops the loading animation,
        // so it runs only while the loading layer is shown.
        View view = getView(layer);
        if (layer == LAYER_LOADING) {
            if (lodingDraw != null && (!lodingDraw.isRunning())) {
                lodingDraw.start();
            }
        } else {
            if (lodingDraw != null && lodingDraw.isRunning()) {
                lodingDraw.stop();
            }
        }
        // Empty and failed usually share one view, so the message is rewritten on every switch.
        // Any text from setEmptyMsg is replaced here.
        if (layer == LAYER_LOAD_EMPTY) {
            if (contentview_empty_msg != null) {
                contentview_empty_msg.setText(R.string.not_data_try_to_reload);
            }
        } else if (layer == LAYER_LOAD_FAILD) {
            if (contentview_empty_msg != null) {
                contentview_empty_msg.setText(R.string.net_error_and_click_button_reload);
            }
        }
        // Shows the matching child and hides all others. A view not yet in the frame is added at
        // the end, which keeps the content at index 0.
        boolean isFound = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == view) {
                child.setVisibility(VISIBLE);
                isFound = true;
            } else {
                child.setVisibility(GONE);
            }
        }
        if (!isFound) {
            addView(view);
        }
    }

    private View getView(int viewType) {
        View view = null;
        switch (viewType) {
            case LAYER_LOADING: // 加载的时候 显示加载视图
                if (loadingView == null) {
                    // Inflated with no parent; setViewLayer attaches it with addView. The
                    // animation starts here and is then restarted or stopped by setViewLayer.
                    loadingView = inflate(getContext(), R.layout.layout_loading, null);
                    loadingImageView = (ImageView) loadingView.findViewById(R.id.layout_loading_iv);
                    lodingDraw = (AnimationDrawable) loadingImageView.getBackground();// 获取动画背景
                    lodingDraw.start();// 开始播放动画
                }
                view = loadingView;
                break;
            case LAYER_CONTENT: // 加载结束的时候替换
                // Relies on the content being the first child from the layout, because lazily
                // created layers are always appended after it.
                view = getChildAt(0);
                break;
            case LAYER_LOAD_FAILD:
            case LAYER_LOAD_EMPTY:
                if (viewType == LAYER_LOAD_EMPTY && userOtherEmptyView) {
                    view = loadEmptyView;
                } else {
                    if (loadFaildView == null) {
                        loadFaildView = inflate(getContext(), R.layout.layout_empty, null);
                        // The message and reload button are looked up only once, when the failed
                        // view is first inflated.
                        initReload(loadFaildView);
                    }
                    view = loadFaildView;
                }
                break;
        }
        return view;
    }

    private void initReload(View loadFaildView) {
        contentview_empty_msg = (TextView) loadFaildView.findViewById(R.id.layout_error_msg_tv);
        reloadBtn = (Button) loadFaildView.findViewById(R.id.layout_error_reload_btn);
        reloadBtn.setOnClickListener(onClickListener);
    }

    /**
     * 设置显示的空消息
     */
    public void setEmptyMsg(String msg) {
        // Has no effect until the failed view has been inflated, and only lasts until the next
        // switch to the empty or failed layer.
        if (msg != null && contentview_empty_msg != null) {
            contentview_empty_msg.setText(msg);
        }
    }
}
