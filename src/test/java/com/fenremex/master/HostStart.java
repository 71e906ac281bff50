package com.fenremex.master;

import android.app.Activity;

import com.fenremex.master.ui.activitys.common.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not a test: run it with -Dtest=HostStart). Starts the back-end replacement,
 * the Application and the launcher, runs the main looper past the splash, and prints each screen it passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostStart {
    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity screen = AppHost.launch();
        print(screen);
        for (int step = 0; step < 5; step++) {
            AppHost.idle(3000);
            if (screen instanceof GuideActivity) {
                // a first run: the user skips the guide
                screen.findViewById(R.id.activity_guide_jump_iv).performClick();
            }
            Activity next = AppHost.follow(screen);
            if (next == null) {
                break;
            }
            screen = next;
            AppHost.waitFor(() -> false);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
