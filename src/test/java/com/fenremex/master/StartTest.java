/*
 * Drives the app's start path under Robolectric against the local back end that AppHost.server()
 * starts before each test. The tests cover the first run through the splash, guide and main tabs,
 * and a later run that waits on the splash. They also check that the guide frees its page bitmaps,
 * that the image loader initialises over a blocked cache folder, and that a crash log is written.
 * AppHost.launch() opens the launcher screen, AppHost.follow(a) returns the activity that a
 * started (or null), and AppHost.idle(ms) runs the main looper that long.
 */
package com.fenremex.master;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.fenremex.master.app.CrashHandler;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.common.GuideActivity;
import com.fenremex.master.ui.activitys.common.SplashActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.fragments.mine.MineFragment;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainFragment;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resetting Constants.appIsRunning before each test makes the launcher go through the splash
     * again; while it is true the launcher opens the main screen straight away, as the last check
     * of laterRunWaitsOnTheSplashThenOpensMain shows.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Constants.appIsRunning = false;
    }

    /**
     * Returns the first fragment in the manager's list that is not hidden, or null if all are
     * hidden or there are none; the tab tests read the shown tab this way.
     */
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
        // The guide has three pages, each matched by one dot in the indicator row.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.activity_guide_dot_container)).getChildCount());
        // Moves to the last page (index 2); the idle lets the page change settle before the start
        // button is checked and tapped.
        pager.setCurrentItem(2);
        AppHost.idle(1000);
        assertTrue(guide.findViewById(R.id.activity_guide_start_iv).isShown());
        guide.findViewById(R.id.activity_guide_start_iv).performClick();

        // Tapping start on the last page leads to the main screen, whose first visible tab is the
        // service fragment; each bottom tab then shows its own fragment.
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
        // Keeps the first page's background bitmap so that it can be checked after the activity
        // has gone through pause, stop and destroy.
        Bitmap page = ((BitmapDrawable) pager.getChildAt(0).getBackground()).getBitmap();
        c.pause().stop().destroy();
        assertTrue(page.isRecycled());
    }

    @Test
    public void laterRunWaitsOnTheSplashThenOpensMain() {
        AppHost.follow(AppHost.launch()); // the first run sees the guide
        // Marks the app as stopped again so the next launch behaves as a later start of the
        // process and shows the splash.
        Constants.appIsRunning = false;
        Activity splash = AppHost.launch();
        // After 1 s the splash has started nothing; by 3 s in all it has opened the main screen,
        // so its wait ends between these two times.
        AppHost.idle(1000);
        assertNull(AppHost.follow(splash));
        AppHost.idle(2000);
        assertTrue(AppHost.follow(splash) instanceof MainActivity);

        // while the app runs, the launcher goes straight to the main screen
        assertTrue(AppHost.follow(AppHost.launch()) instanceof MainActivity);
    }

    @Test
    public void theImageLoaderIsSetUpWhenItsPictureFolderCannotBeMade() throws Exception {
        File cache = new File(SystemUtility.getAppCachePath());
        // Deletes the cache tree deepest path first (the reverse order puts children before their
        // parents), so each folder is empty by the time it is deleted.
        Files.walk(cache.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        assertTrue(cache.createNewFile()); // a file where the cache folder was: no folder can be made in it
        // Destroys the loader so that init runs its whole setup again over the blocked cache path.
        ImageLoader.getInstance().destroy();
        ImageLoaderUtil.init(RuntimeEnvironment.getApplication());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void aCrashLogIsWrittenAndClosed() throws Exception {
        // An anonymous subclass calls restoreCrash from its instance initialiser, with the current
        // thread and an exception whose message is then looked for in the log.
        new CrashHandler(RuntimeEnvironment.getApplication()) {{
            restoreCrash(Thread.currentThread(), new IllegalStateException("坏了"));
        }};
        // Takes the first file in the crash folder under the app cache path and expects the
        // exception message in its UTF-8 text.
        File log = new File(SystemUtility.getAppCachePath() + "crash").listFiles()[0];
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("坏了"));
        // Each entry under /proc/self/fd links to a file this process holds open; none may resolve
        // to the log, so the handler must have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(log.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }
}
