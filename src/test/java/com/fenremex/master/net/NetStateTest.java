/*
 * Drives the main screen through a lost and regained connection under Robolectric, and checks that
 * the banner dots and the avatar appear only after wifi comes back. Setup resets process-wide
 * state that outlives a test: the app-running flag and the wifi status the receiver remembers.
 * Teardown points the proxy back at the local server, so a test cut off by offline() does not
 * leave later tests without network. wifi() fakes the connectivity service, sends the connectivity
 * broadcast and then idles the looper, so the app's reaction has run before the caller asserts.
 */
package com.fenremex.master.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.receiver.NetStateReceiver;
import com.fenremex.master.ui.activitys.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetStateReceiver hears connectivity changes; the tabs that listen load again what failed. */
@RunWith(RobolectricTestRunner.class)
public class NetStateTest {

    @Before
    public void setUp() throws Exception {
        // Gets the shared test server before anything else runs; only the call matters here, and
        // its result is dropped.
        AppHost.server();
        // Reset for each test because the flag is static and a screen started earlier in the same
        // process could have left it set.
        Constants.appIsRunning = false;
        // the receiver keeps the last state it saw in a static: the device was on wifi
        ReflectionHelpers.setStaticField(NetStateReceiver.class, "mStatus", NetStateReceiver.STATUS_WIFI);
    }

    /**
     * Runs even when the test fails, so a proxy left on a closed port by NetHelp.offline() never
     * carries over to the next test.
     */
    @After
    public void online() throws Exception {
        NetHelp.online();
    }

    /** The device's networks change: wifi connected or not, mobile never. */
    private static void wifi(boolean connected) {
        // Both networks are registered so that a lookup by type finds wifi or mobile; only the
        // active network changes between connected and not.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With connected false the active network is null, so a check of the active network sees
        // no connection at all rather than a disconnected wifi.
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        // The broadcast is what notifies the app; changing the shadow's state alone would notify
        // nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper so the receiver's work, and any toast or reload it posts, has
        // run before the caller checks the screen.
        AppHost.idle(100);
    }

    /** The avatar shows a loaded picture in place of the layout's default head. */
    private static boolean serverPicture(ImageView view) {
        Drawable d = view.getDrawable();
        // A bitmap decoded from the default head resource still counts as no picture; only a
        // bitmap from another source returns true.
        return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() != R.mipmap.icon_defualt_head;
    }

    @Test
    public void whenTheNetworkComesBackTheServiceTabLoadsItsBannersAndMineItsAvatar() throws Exception {
        // a logged-in user
        String mobile = NetHelp.newUser();
        // Logs in directly against the server and stores the parsed user, so the app starts
        // already signed in without using its login screen.
        UserInfo user = JSON.parseObject(NetHelp.post("http://main.example/main/user/login", "mobile=" + mobile + "&pwd=secret1"), UserInfo.class);
        UserAccountManager.getInstance().doSaveLoginInfo(user);
        // The expected dot count comes from the server's own banner list, read while the proxy
        // still reaches the server.
        int banners = JSON.parseObject(NetHelp.post("http://main.example/main/banner/findAll", "")).getJSONArray("data").size();

        // the app starts without a way to the server: no banners, no avatar
        NetHelp.offline();
        // Started after offline(), so every request the screen makes while starting fails.
        Activity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_mine_rl).performClick();
        // Gives the background requests one second of real time to fail (20 pauses of 50 ms) and
        // idles the looper after each pause so their failure callbacks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.idle(10);
        }
        final LinearLayout dots = (LinearLayout) main.findViewById(R.id.fragment_dot_container_ll);
        final ImageView avatar = (ImageView) main.findViewById(R.id.fragment_mine_head_iv);
        assertEquals(0, dots.getChildCount());
        assertFalse(serverPicture(avatar));

        // the network drops, then wifi comes back
        NetHelp.online();
        wifi(false);
        // Going from the remembered wifi state to no network shows the not_net toast.
        assertEquals(main.getString(R.string.not_net), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dots.getChildCount());
        wifi(true);
        // waitFor polls until the condition holds; one dot per banner shows that the banner list
        // was loaded again.
        assertTrue(AppHost.waitFor(() -> dots.getChildCount() == banners));
        assertTrue(AppHost.waitFor(() -> serverPicture(avatar)));
    }
}
