/*
 * Robolectric tests of the service tab on the main screen: the banner loaded from the AppHost
 * server, its timed rolling and pausing, the tiles that start WebViewActivity with Title and Url
 * extras, the login gate, and the retry after the network comes back. Each test starts logged out.
 * A network failure is simulated by pointing the proxy-port system properties at a loopback port
 * that nothing listens on.
 */
package com.fenremex.master.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;
import com.fenremex.master.ui.activitys.renderings.ReneringsActivity;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;
import com.fenremex.master.ui.view.RollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        // Each test starts with no saved login, so tests that need a user call ServiceHost.login
        // themselves before starting the screen.
        UserAccountManager.getInstance().saveLoginOutInfo();
    }

    /**
     * Polls until the pager has an adapter, which marks the banner reply as applied, then idles 50
     * ms more before returning the pager.
     */
    private static RollViewPager banner(final Activity main) throws Exception {
        final RollViewPager pager = (RollViewPager) main.findViewById(R.id.fragment_zxservice_auto_viewpager);
        assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null));
        AppHost.idle(50);
        return pager;
    }

    private static View serviceView(Activity main, int id) {
        return ServiceHost.fragment(main, RenovatedServiceFragment.class).getView().findViewById(id);
    }

    @Test
    public void bannerFromTheServerRollsAndPausesWhileTheTabIsHidden() throws Exception {
        Activity main = ServiceHost.main();
        RollViewPager pager = banner(main);
        // The server supplies three banners, and each banner gets one indicator dot.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.fragment_dot_container_ll)).getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // Taken together, the timings show one step about every 4 seconds: 4100 ms moves page 0 to
        // page 1.
        AppHost.idle(4100);
        assertEquals(1, pager.getCurrentItem());

        // Opening the captain tab hides the service tab. 9000 ms would be two steps if rolling
        // went on, yet the pager stays on page 1.
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(9000);
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.bottom_service_rl).performClick();
        AppHost.idle(4100);
        assertEquals(2, pager.getCurrentItem());
        // With three pages, the step after page 2 wraps to page 0.
        AppHost.idle(4000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bannerTapOpensItsPageWithTitleAndShare() throws Exception {
        Activity main = ServiceHost.main();
        RollViewPager pager = banner(main);
        pager.getChildAt(0).performClick(); // the first banner, on screen
        Activity web = AppHost.follow(main);
        assertTrue(web instanceof WebViewActivity);
        // The WebView loads the tapped banner's link.
        assertEquals("http://m.homerepair.example/banner/1/", shadowOf(ServiceHost.webView(web)).getLastLoadedUrl());
        AppHost.idle(50);
        // The title bar shows the banner's own text.
        assertTrue(AppHost.texts(web).contains("新春装修季"));

        View share = web.findViewById(R.id.title_right_iv);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Clearing the log ensures that the OnekeyShare entry read below comes from this click.
        ShadowLog.clear();
        share.performClick();
        AppHost.idle(100);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) web).getSupportFragmentManager().findFragmentByTag("Share");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.layout_share_weichat_friend).performClick();
        // The share is observed only through the OnekeyShare log tag, and it arrives after the
        // click returns, so the test polls for it.
        assertTrue(AppHost.waitFor(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty()));
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        // The shared message is passed as the assertion message, so a failure prints it.
        assertTrue(shared, shared.contains("Wechat") && shared.contains("text=新春装修季，工长直降千元")
                && shared.contains("url=http://m.homerepair.example/banner/1/")
                && shared.contains("image=http://img.decor-app.example/img/banner/1_720x300.png"));
    }

    @Test
    public void tilesOpenTheirPagesAndScreens() throws Exception {
        Activity main = ServiceHost.main();
        int[] tiles = {R.id.fragment_zxservice_udgetb_and_program, R.id.fragment_zxservice_school_renovation,
                R.id.fragment_zxservice_ecorationd_story, R.id.fragment_zxservice_zx_loan, R.id.fragment_zxservice_0jiaquan};
        // This table lines up with tiles by index: each entry is the expected Title extra, then
        // the Url extra.
        String[][] pages = {{"报价方案", "http://m.homerepair.example/bjfa/"}, {"装修学堂", "http://m.homerepair.example/article/"},
                {"装修故事", "http://m.homerepair.example/zxgs/"}, {"装修信贷", "http://m.loanpartner.example/zxxd/"},
                {"0甲醛", "http://act.loanpartner.example/jq/"}};
        for (int i = 0; i < tiles.length; i++) {
            serviceView(main, tiles[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass through the loop sees only
            // the intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pages[i][0], next.getStringExtra("Title"));
            assertEquals(pages[i][1], next.getStringExtra("Url"));
        }
        // The renderings tile opens a native screen rather than a web page.
        serviceView(main, R.id.fragment_zxservice_renderings).performClick();
        assertEquals(ReneringsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the built-in picture-guide banner shown before the server's banners
        serviceView(main, R.id.fragment_zxservice_native_iv).performClick();
        Activity web = AppHost.follow(main);
        // The picture-guide banner opens its page in the WebView with its own title.
        assertEquals("http://m.homerepair.example/seepic/", shadowOf(ServiceHost.webView(web)).getLastLoadedUrl());
        assertTrue(AppHost.texts(web).contains("图说装修"));
    }

    @Test
    public void wantToRenovateGoesToBooking() throws Exception {
        // Logging in before starting the screen means the tab sees a saved user when it is
        // created.
        ServiceHost.login();
        Activity main = ServiceHost.main();
        TextView want = (TextView) serviceView(main, R.id.title_right_tv);
        assertEquals("我要装修", want.getText().toString());
        want.performClick();
        // The booking screen is started after the click returns, so the test polls with peek
        // before consuming the intent.
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(DecorateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginGateAndTheTileToCome() throws Exception {
        Activity main = ServiceHost.main();
        // setUp left no user logged in, so the same button leads to the login screen.
        serviceView(main, R.id.title_right_tv).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        serviceView(main, R.id.fragment_zxservice_zxbao).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        // The previous intent was consumed above, so null here means the unfinished tile started
        // nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannerLoadsOnceTheNetworkComesBack() throws Exception {
        // Binding port 0 picks a free loopback port; closing the socket leaves a port number with
        // nothing listening, so any request through that proxy fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String nowhere = String.valueOf(closed.getLocalPort());
        closed.close();
        // The current proxy ports are saved so they can be restored in finally once the failed
        // load has been seen.
        String[] proxy = {System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort")};
        ShadowLog.clear();
        Activity main;
        System.setProperty("http.proxyPort", nowhere);
        System.setProperty("https.proxyPort", nowhere);
        try {
            main = ServiceHost.main();
            // The failed banner request is detected by an HttpUtils log line that names the banner
            // endpoint.
            assertTrue(AppHost.waitFor(() -> failedBannerLoad()));
        } finally {
            System.setProperty("http.proxyPort", proxy[0]);
            System.setProperty("https.proxyPort", proxy[1]);
        }
        RollViewPager pager = (RollViewPager) main.findViewById(R.id.fragment_zxservice_auto_viewpager);
        AppHost.idle(100);
        // After the failure, the pager never gets an adapter.
        assertNull(pager.getAdapter());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(cm, ConnectivityManager.TYPE_MOBILE, false);
        network(cm, ConnectivityManager.TYPE_WIFI, false);
        // With both mobile and Wi-Fi down, the connectivity broadcast makes the tab show the
        // disconnected toast and send no new request.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(500);
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
        assertNull(pager.getAdapter()); // no network: no retry

        // Wi-Fi coming back triggers the retry, and because the proxy was restored, all three
        // banners load.
        network(cm, ConnectivityManager.TYPE_WIFI, true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(3, banner(main).getAdapter().getCount());
    }

    @Test
    public void theTabLeavesTheBusWhenClosedBeforeAnyBannerLoaded() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // This uses the same dead-port trick, but recovery comes from useAsProxy in finally rather
        // than from saved values.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        ShadowLog.clear();
        Activity main;
        try {
            main = ServiceHost.main();
            assertTrue(AppHost.waitFor(() -> failedBannerLoad()));
        } finally {
            AppHost.server().useAsProxy();
        }
        RenovatedServiceFragment tab = ServiceHost.fragment(main, RenovatedServiceFragment.class);
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        // The tab must unregister from the common event bus even though no banner ever loaded.
        assertFalse(EventBusManager.getInstance().getCommonEventBus().isRegistered(tab));
    }

    /**
     * Returns true once any HttpUtils log entry mentions the banner path, and false while none
     * does.
     */
    private static boolean failedBannerLoad() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpUtils")) {
            if (item.msg.contains("/main/banner/findAll")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the shadow's network info for one type as connected or disconnected, with subtype 0 and
     * the info marked available.
     */
    private static void network(ConnectivityManager cm, int type, boolean up) {
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
