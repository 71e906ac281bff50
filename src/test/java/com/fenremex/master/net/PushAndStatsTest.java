/*
 * Checks what the app sends to the test server's push-token and statistics endpoints by reading
 * the records that the server's Api keeps. token() and events() scan those shared lists while
 * holding the Api object's lock. The first test starts the main screen and waits for an anonymous
 * token record. It then logs in through the personal tab and expects that record to gain the
 * user's uid, and expects an addAppLogin event whose session the server knows. The second test
 * launches from the splash screen, follows it through the guide to the main screen, and checks the
 * install event and one visit event for each tab shown.
 */
package com.fenremex.master.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.common.GuideActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The push token upload at start and its binding after login; the statistics posts. */
@RunWith(RobolectricTestRunner.class)
public class PushAndStatsTest {
    /**
     * The in-process server's Api; its token and event lists are the only source the assertions
     * read.
     */
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = AppHost.server().api();
        Constants.appIsRunning = false;
    }

    private Api.M token(String token) {
        // Held on the Api object while iterating, so the scan does not overlap other code that
        // locks the same object while changing the list.
        synchronized (api) {
            for (Api.M t : api.tokens()) {
                // Compared from the argument's side, so a record without a token is skipped
                // instead of throwing.
                if (token.equals(t.s("token"))) {
                    return t;
                }
            }
        }
        // Null while no record carries the token yet; the tests' waitFor polls until this turns
        // non-null.
        return null;
    }

    /** This device's statistics events of one kind, oldest first. */
    private List<Api.M> events(String event) {
        List<Api.M> out = new ArrayList<Api.M>();
        synchronized (api) {
            for (Api.M e : api.events()) {
                // Keeps only events whose deviceId is this installation's UUID, so records that
                // other clients left on the shared server are ignored.
                if (event.equals(e.s("event")) && AppProperty.getUUID().equals(e.s("deviceId"))) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    @Test
    public void theStartUploadsThePushTokenAndLoginBindsItToTheUser() throws Exception {
        String mobile = NetHelp.newUser();
        String uid = api.user(mobile).s("uid");
        // The same registration id the app will read, so the test knows which token record to look
        // for.
        final String token = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());

        Activity main = AppHost.start(MainActivity.class, new Intent());
        // The upload happens as the app starts, before any login, so the record appears while the
        // user is still anonymous.
        assertTrue(AppHost.waitFor(() -> token(token) != null));
        assertEquals(AppProperty.getUUID(), token(token).s("deviceId"));
        assertNull(token(token).s("uid"));

        // the user logs in from the personal centre
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.fragment_mine_name_tv).performClick();
        // follow returns the activity that the main screen started; tapping the name while logged
        // out must open the login screen.
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof Login_RegisterActivity);
        ((EditText) login.findViewById(R.id.layout_login_phone_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.layout_login_pwd_et)).setText("secret1");
        login.findViewById(R.id.layout_login_define).performClick();
        // Logging in sends the token again, and the server binds the existing record to the user's
        // uid.
        assertTrue(AppHost.waitFor(() -> uid.equals(token(token).s("uid"))));
        assertTrue(AppHost.waitFor(() -> !events("addAppLogin").isEmpty()));
        // events() keeps the server's order, so index 0 is this device's earliest addAppLogin.
        Api.M event = events("addAppLogin").get(0);
        assertEquals(uid, event.s("uid"));
        // The event's sid must map to a user in the server's sessions, which ties the statistic to
        // a real login.
        assertNotNull(api.uidOfSid(event.s("sid")));
    }

    @Test
    public void theFirstRunAndTheTabsPostTheirStatistics() throws Exception {
        // The city that the header-visit event is expected to carry.
        LocationControlManager.getInstance().setLastCity("深圳");
        // A model name that must come back unchanged as terminalType in the install event.
        ShadowBuild.setModel("Mi 10 Pro+");
        // launch enters through the launcher's entry screen, and on this first run the start posts
        // exactly one install event.
        Activity splash = AppHost.launch();
        assertTrue(AppHost.waitFor(() -> events("addAppInstall").size() == 1));
        Api.M install = events("addAppInstall").get(0);
        // Each field is compared as the string that the server recorded from the posted form.
        assertEquals("1", install.s("operateType"));
        assertEquals("1.0", install.s("version"));
        assertEquals("Android", install.s("device"));
        assertEquals("Mi 10 Pro+", install.s("terminalType"));
        assertEquals("1", install.s("tls"));

        // On a first run the splash screen leads to the guide, not straight to the main screen.
        Activity guide = AppHost.follow(splash);
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.activity_guide_jump_iv).performClick();
        Activity main = AppHost.follow(guide);
        assertTrue(main instanceof MainActivity);

        // The caption tab posts a header visit with page code 1 and the city set above, and no
        // helper visit.
        main.findViewById(R.id.bottom_caption_rl).performClick();
        assertTrue(AppHost.waitFor(() -> events("addHeaderVisit").size() == 1));
        assertEquals("1", events("addHeaderVisit").get(0).s("pageCode"));
        assertEquals("深圳", events("addHeaderVisit").get(0).s("city"));
        assertTrue(events("addHelperVisit").isEmpty());

        main.findViewById(R.id.bottom_service_rl).performClick();
        assertTrue(AppHost.waitFor(() -> events("addHelperVisit").size() == 1));
        assertEquals("21", events("addHelperVisit").get(0).s("pageCode"));
        // Switching to the service tab must not post the caption tab's visit again, so the header
        // count stays at one.
        assertEquals(1, events("addHeaderVisit").size());
    }
}
