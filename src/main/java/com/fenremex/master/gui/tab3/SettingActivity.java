/*
 * Settings screen whose rows start an update check, the feedback screen or the password change
 * screen. The after-views hook is empty, so all work happens in the click handlers.
 */
package com.fenremex.master.gui.tab3;

import android.content.Context;
import android.content.Intent;

import com.fenremex.master.R;
import com.fenremex.master.control.UpdateManager;
import com.fenremex.master.gui.account.ChangePasswordActivity;
import com.fenremex.master.gui.main.BaseMainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 设置页面
 */
@EActivity(R.layout.old_activity_setting)
public class SettingActivity extends BaseMainActivity {
    @AfterViews
    void init() {

    }

    @Click(R.id.updateLayout)
    void clickUpdate() {
        UpdateManager.getInstance().checkUpdate(this, true);
    }

    @Click(R.id.feedbackLayout)
    void clickFeedback() {
        FeedBackActivity.start(this);
    }

    @Click(R.id.changPassword)
    void clickPassword() {
        ChangePasswordActivity.start(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        // Launches the generated underscore subclass with the new-task flag, so a fragment's
        // activity or any other context can start it.
        intent.setClass(context, SettingActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
