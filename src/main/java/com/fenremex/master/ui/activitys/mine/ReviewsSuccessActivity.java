/*
 * Shows a success message with the intent's name extra formatted into the reviews_success_text
 * string.
 */
package com.fenremex.master.ui.activitys.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

/**
 * 评价成功
 */
public class ReviewsSuccessActivity extends BaseActivity {
    @ViewInject(id = R.id.activity_reviews_success_tv)
    private TextView mSuccessTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSuccessTv is read right after super.onCreate, so it must be set by then through its
        // ViewInject annotation.
        mSuccessTv.setText(getString(R.string.reviews_success_text, getIntent().getStringExtra("name")));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_reviews_success;
    }
}
