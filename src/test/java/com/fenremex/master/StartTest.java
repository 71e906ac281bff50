package com.fenremex.master;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.fenremex.master.app.config.Constants;
import com.fenremex.master.ui.activitys.common.GuideActivity;
import com.fenremex.master.ui.activitys.common.SplashActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.fragments.mine.MineFragment;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainFragment;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Constants.appIsRunning = false;
    }

    private static Fragment shown(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void firstRunPassesTheGuideThenTabsSwitch() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity guide = AppHost.follow(splash);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.activity_guide_dot_container)).getChildCount());
        pager.setCurrentItem(2);
        AppHost.idle(1000);
        assertTrue(guide.findViewById(R.id.activity_guide_start_iv).isShown());
        guide.findViewById(R.id.activity_guide_start_iv).performClick();

        Activity main = AppHost.follow(guide);
        assertTrue(main instanceof MainActivity);
        AppHost.idle(100);
        assertTrue(shown(main) instanceof RenovatedServiceFragment);
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);
        assertTrue(shown(main) instanceof CaptainFragment);
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);
        assertTrue(shown(main) instanceof MineFragment);
        main.findViewById(R.id.bottom_service_rl).performClick();
        AppHost.idle(100);
        assertTrue(shown(main) instanceof RenovatedServiceFragment);
    }

    @Test
    public void theGuideReleasesItsPicturesWhenItCloses() {
        ShadowChoreographer.setPaused(true); // the skip button's endless animation
        ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
        AppHost.idle(100);
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.activity_guide_viewpager);
        Bitmap page = ((BitmapDrawable) pager.getChildAt(0).getBackground()).getBitmap();
        c.pause().stop().destroy();
        assertTrue(page.isRecycled());
    }

    @Test
    public void laterRunWaitsOnTheSplashThenOpensMain() {
        AppHost.follow(AppHost.launch()); // the first run sees the guide
        Constants.appIsRunning = false;
        Activity splash = AppHost.launch();
        AppHost.idle(1000);
        assertNull(AppHost.follow(splash));
        AppHost.idle(2000);
        assertTrue(AppHost.follow(splash) instanceof MainActivity);

        // while the app runs, the launcher goes straight to the main screen
        assertTrue(AppHost.follow(AppHost.launch()) instanceof MainActivity);
    }
}
