/*
 * Sets isDestory in onDestroy so UI-thread callbacks that arrive later can skip view work.
 */
package com.fenremex.master.gui.main;

import android.support.v4.app.FragmentActivity;

public abstract class BaseMainActivity extends FragmentActivity {
    public boolean isDestory = false;

    @Override
    protected void onDestroy() {
        isDestory = true;
        super.onDestroy();

    }
}
