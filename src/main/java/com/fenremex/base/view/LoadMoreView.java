/*
 * The constructor inflates the footer layout into this frame and wires the button.
 * showTryAgainButton swaps which of the two children is visible, and subclasses supply tryAgain to
 * restart the load.
 */
package com.fenremex.base.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenremex.base.R;

/**
 * List footer: a spinner while the next page loads, or a "try again" button that calls tryAgain.
 */
public abstract class LoadMoreView extends FrameLayout {

    private View loadingLayout;
    private View tryAgainButton;

    public LoadMoreView(Context context) {
        super(context);
        inflate(context, R.layout.base_layout_load_more, this);
        loadingLayout = findViewById(R.id.loadMoreLoading);
        tryAgainButton = findViewById(R.id.loadMoreTryAgain);
        tryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner comes back before tryAgain runs, so the footer shows loading during
                // the retry.
                showTryAgainButton(false);
                tryAgain();
            }
        });
    }

    public abstract void tryAgain();

    public void showTryAgainButton(boolean show) {
        // After any call, exactly one of the two views is visible. The state before the first call
        // comes from the layout.
        tryAgainButton.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
