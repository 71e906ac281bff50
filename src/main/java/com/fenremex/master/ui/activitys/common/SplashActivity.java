/*
 * Entry screen. When the app is already running it forwards at once to MainActivity. Otherwise it
 * requests a location, preloads the captain list for the last chosen city and routes onward. The
 * guide is opened when the stored version code is lower than the installed one; otherwise
 * MainActivity opens after a two-second delay. Back is ignored, and the background bitmap is
 * recycled on destroy.
 */
package com.fenremex.master.ui.activitys.common;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainListRequestor;

/**
 * @description 欢迎界面
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener
{

    @ViewInject(id = R.id.activity_splash_iv)
    private ImageView mBackGroundView;

    /** 停留时间 */
    protected static final int DELAY_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The same flag makes getLayoutResID return 0, since this screen finishes immediately.
        if (Constants.appIsRunning)
        {
            startActivity(getLaunchIntent(MainActivity.class));
            finish();
        } else
        {
            requestLocation();
            openAcivity();
            initCaptainListData();
        }
    }

    public void requestLocation()
    {
        LocationControlManager.getInstance().requestLocation(null);
    }

    private void initCaptainListData()
    {
        String lastCity = LocationControlManager.getInstance().getLastCity();
        // Preloads only when a city was chosen before; the first page, index 0, is requested with
        // the "k1" argument.
        if (lastCity != null)
        {
            CaptainListRequestor requestor = new CaptainListRequestor(this, null);
            requestor.loadList(0, lastCity, "k1");
        }
    }

    private void sentInstallAnalytics()
    {
        AnalyticsUtil.sent(AnalyticsUtil.install());
        MobclickAgent.onEvent(this, "install");
    }

    private void openAcivity()
    {
        // The default of -1 makes a fresh install count as older than any version code; for
        // example, a stored 12 with an installed 13 saves 13, opens the guide and sends the
        // install analytics, so the guide shows once per new version.
        int last = (Integer) SPUtil.get(Constants.LAST_VERSION, -1);
        int curr = SystemUtility.getVersionCode(this);
        if (last < curr)
        {
            SPUtil.put(Constants.LAST_VERSION, curr);
            startActivity(getLaunchIntent(GuideActivity.class));
            sentInstallAnalytics();
            finish();
        } else
        {
            // Posts the delayed forward on the view's handler after DELAY_TIME, which is 2000 ms.
            mBackGroundView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    startActivity(getLaunchIntent(MainActivity.class));
                    SplashActivity.this.finish();
                }
            }, DELAY_TIME);
        }
    }

    @Override
    protected int getLayoutResID()
    {
        return Constants.appIsRunning ? 0 : R.layout.activity_splash;
    }

    /**
     * Back is ignored so the splash cannot be dismissed before it forwards.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (mBackGroundView != null && mBackGroundView.getBackground() instanceof BitmapDrawable)
                ((BitmapDrawable) mBackGroundView.getBackground()).getBitmap().recycle();
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View view)
    {
        // Opens WebViewActivity with title, type 1 and URL extras, and sends a page analytics
        // event before starting it.
        Intent intent = getLaunchIntent(WebViewActivity.class);
        intent.putExtra("Title", "0\u7532\u919b");
        intent.putExtra("type", 1);
        intent.putExtra("Url", "http://act.partner.example/jq/");
        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("9"));
        startActivity(intent);
    }
}
