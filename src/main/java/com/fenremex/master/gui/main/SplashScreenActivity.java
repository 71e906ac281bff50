/*
 * Shows the splash layout, then after a fixed delay compares the version code saved in the cache
 * with the running app's version code. If they differ, it saves the new code and opens the guide
 * screen. Otherwise it opens the main tab screen. In both cases it finishes itself.
 */
package com.fenremex.master.gui.main;

import android.app.Activity;
import android.content.Intent;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.util.AppProperty;
import com.fenremex.master.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class SplashScreenActivity extends Activity {

    private final static String KEY_LAST_VERSION = "KEY_LAST_VERSION";

    @SuppressWarnings("unused")
    @AfterViews
    void init() {
        startMainActivity();
    }

    @UiThread(delay = 1900)
    void startMainActivity() {
        // Skips navigation if the screen was closed during the 1900 ms delay.
        if (!isFinishing()) {
            int lastVersion = CacheDataManager.getInstance().getIntData(KEY_LAST_VERSION);
            int currentVersion = AppProperty.getVersionCode();
            if (lastVersion != currentVersion) {
                CacheDataManager.getInstance().saveData(KEY_LAST_VERSION, currentVersion);
                startActivity(new Intent(this, GuideActivity_.class));
                finish();
            } else {
                MainTabActivity.start(this);
                finish();
            }
        }
    }

}
