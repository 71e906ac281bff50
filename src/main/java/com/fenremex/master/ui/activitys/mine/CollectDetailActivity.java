/*
 * Hosts one CollectPictureFragment and passes on the intent's type extra as its type argument.
 */
package com.fenremex.master.ui.activitys.mine;

import android.os.Bundle;

import com.fenremex.master.R;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.fragments.mine.CollectPictureFragment;

/**
 * 收藏详情: hosts the pictures of one favourite category
 */
public class CollectDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already added, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            CollectPictureFragment fragment = new CollectPictureFragment();
            Bundle args = new Bundle();
            // A missing extra gives type 0.
            args.putInt("type", getIntent().getIntExtra("type", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_collect_detail_container_fl, fragment).commit();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_collect_detail;
    }
}
