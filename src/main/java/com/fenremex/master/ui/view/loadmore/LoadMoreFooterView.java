/*
 * Shows a small spinner and a grey line of text in a centred horizontal row, switched by the four
 * LoadMoreUIHandler callbacks. Every callback makes the footer visible, and only onLoading shows
 * the spinner. The constructor starts in the waiting state.
 */
package com.fenremex.master.ui.view.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of LoadMoreListView: a small spinner while loading and a line of text for each state.
 */
public class LoadMoreFooterView extends LinearLayout implements LoadMoreListView.LoadMoreUIHandler {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadMoreFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, used above and below the row; half of it separates the spinner from the
        // text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding / 2, 0, 0, 0);
        textView.setTextColor(0xFF999999);
        addView(textView);
        // Sets the initial text and hides the spinner before any load has started.
        onWaitToLoadMore();
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onLoadFinish(boolean hasMore) {
        // More data goes back to the tap-to-load state; no more data shows a closing text with the
        // spinner hidden.
        if (hasMore) {
            onWaitToLoadMore();
        } else {
            setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            textView.setText("没有更多了");
        }
    }

    @Override
    public void onWaitToLoadMore() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText("点击加载更多");
    }

    @Override
    public void onLoadError(String content) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // The error text is shown as passed in.
        textView.setText(content);
    }
}
