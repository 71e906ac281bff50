/*
 * Robolectric tests of the first-generation start path. The splash screen waits, then opens the
 * guide on a version's first run and the main tabs on later runs. The main screen changes its
 * title, its city button and the fragment it shows as its three radio tabs are tapped. shown()
 * identifies the current tab as the first fragment that is not hidden. next() reads the class name
 * of the activity another activity started.
 */
package com.fenremex.master.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.gui.OldHost;
import com.fenremex.master.gui.tab1.MsterMianFragment_;
import com.fenremex.master.gui.tab3.MineFragment_;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;

import com.fenremex.master.gui.city.CacheCityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest generation's start: its splash, started by an intent, then its guide or its main tabs. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {

    @Before
    public void setUp() throws Exception {
        OldHost.setUp();
        CacheCityManager.getInstance().setLastCity("深圳市"); // earlier tests in this JVM may have chosen another
    }

    @After
    public void tearDown() throws Exception {
        OldHost.settle();
    }

    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class);
    }

    /**
     * Returns the first fragment that is not hidden, or null. It relies on the other tabs staying
     * attached but hidden.
     */
    private static Fragment shown(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity returns null when nothing was started, so this throws instead of
     * returning a name.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheGuideOncePerVersionThenTheTabsSwitch() {
        // a new version: after 1.9 s the splash opens the guide
        Activity splash = AppHost.start(SplashScreenActivity_.class, splash());
        // At 1 s nothing has been started yet; the guide has appeared by 2 s.
        AppHost.idle(1000);
        assertNull(AppHost.follow(splash));
        AppHost.idle(1000);
        GuideActivity guide = (GuideActivity) AppHost.follow(splash);
        assertTrue(guide instanceof GuideActivity_);
        assertTrue(splash.isFinishing());
        guide.viewPager.setCurrentItem(1);
        AppHost.idle(100);
        guide.findViewById(R.id.btn_start).performClick();
        MainTabActivity main = (MainTabActivity) AppHost.follow(guide);
        assertTrue(guide.isFinishing());
        AppHost.idle(500);

        // the captain tab, with the city title and its buttons
        assertTrue(shown(main) instanceof MsterMianFragment_);
        assertEquals("装修队长", main.mTitle.getText().toString());
        // "深圳 " is the cached 深圳市 from setUp minus its last character, plus a space.
        assertEquals("深圳 ", main.cityTextView.getText().toString());
        assertTrue(main.cityTextView.isShown() && main.needTextView.isShown());
        main.findViewById(R.id.cityButton).performClick();
        assertEquals("com.fenremex.master.gui.city.ChoiceCityActivity_", next(main));
        main.findViewById(R.id.needButton).performClick();
        assertEquals("com.fenremex.master.gui.account.LoginActivity_", next(main)); // not logged in

        main.radio1.performClick();
        AppHost.idle(500);
        assertTrue(shown(main) instanceof RenovatedServiceFragment);
        assertEquals("裝修帮手", main.mTitle.getText().toString());
        // On the helper tab the city button is GONE, not just hidden under the title.
        assertEquals(View.GONE, main.cityTextView.getVisibility());
        assertTrue(AppHost.texts(main).contains("装修学堂"));

        main.radio2.performClick();
        AppHost.idle(500);
        assertTrue(shown(main) instanceof MineFragment_);
        assertEquals("我的", main.mTitle.getText().toString());
        assertTrue(AppHost.texts(main).contains("登录 / 注册"));

        main.radio0.performClick();
        AppHost.idle(100);
        assertTrue(shown(main) instanceof MsterMianFragment_);
        // Back on the captain tab, the city button shows again.
        assertTrue(main.cityTextView.isShown());

        // the same version again: the splash opens the tabs
        Activity again = AppHost.start(SplashScreenActivity_.class, splash());
        AppHost.idle(2000);
        assertTrue(AppHost.follow(again) instanceof MainTabActivity_);
    }

    @Test
    public void aRecreatedMainScreenHoldsOneCaptainTab() throws Exception {
        ActivityController<MainTabActivity_> c = Robolectric.buildActivity(MainTabActivity_.class, new Intent()).setup();
        c.recreate(); // rotated while the captains load
        AppHost.idle(500);
        // After recreate the fragment manager must hold exactly one fragment. The recreated screen
        // must not add a second captain tab beside the restored one.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(shown(c.get()) instanceof MsterMianFragment_);
    }
}
