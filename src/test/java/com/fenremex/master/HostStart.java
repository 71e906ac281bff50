package com.fenremex.master;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenremex.master.ui.activitys.common.GuideActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: run it with -Dtest=HostStart). Starts the back-end replacement,
 * the Application and the launcher, runs the main looper past the splash, and prints each screen it passes;
 * on the main screen it taps the captain tab and prints it once the list has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostStart {
    @Test
    public void start() throws Exception {
        AppHost.server();
        // the device knows where it is (Shenzhen), so the splash finds the city for the captain tab
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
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
        if (screen instanceof MainActivity) {
            screen.findViewById(R.id.bottom_caption_rl).performClick();
            AppHost.idle(100);
            final ListView list = (ListView) screen.findViewById(R.id.captain_lv);
            AppHost.waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0
                    && avatars(list)[0] > 0 && avatars(list)[1] == avatars(list)[0]);
            print(screen);
            System.out.println("  (" + ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() + " captains listed; "
                    + avatars(list)[1] + " of " + avatars(list)[0] + " avatars on screen loaded from the server)");
        }
    }

    /** The rows on screen, and those whose avatar shows the server's picture (200 px wide) rather than the placeholder. */
    private static int[] avatars(ListView list) {
        int[] n = new int[2];
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView avatar = (ImageView) list.getChildAt(i).findViewById(R.id.user_avatar);
            if (avatar != null) {
                n[0]++;
                if (avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200) {
                    n[1]++;
                }
            }
        }
        return n;
    }

    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
