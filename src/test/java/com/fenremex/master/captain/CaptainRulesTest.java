/*
 * Robolectric tests that drive the captain screens against the AppHost test server and check the
 * rules behind them: the booking form's checks, refusal of a second booking of the same captain,
 * taking a useful mark back, login gates on booking and replying, and the city page with no
 * location or a partial cached city list. Each test starts after setUp's reset, builds its screens
 * through CaptainHelp and CaptainTest helpers, and checks both what the UI did (toasts, started
 * intents, finishing) and what the server stored (orders, comments).
 */
package com.fenremex.master.captain;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.CacheManager;
import com.fenremex.master.model.entity.CityInfo;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.captain.CommentDetailsActivity;
import com.fenremex.master.ui.activitys.captain.CommentListActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.captain.MemberActivity;
import com.fenremex.master.ui.activitys.city.CityLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the captain jobs rest on: the booking form, repeated bookings, useful marks, login gates. */
@RunWith(RobolectricTestRunner.class)
public class CaptainRulesTest {

    /**
     * Runs before each test: touches the test server through AppHost.server() before any screen
     * opens, empties nineoldandroids' per-thread animation lists so animations left by an earlier
     * test can't block frames, and resets Constants.appIsRunning to false so every test starts
     * from the same value.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.server();
        CaptainHelp.dropStaleAnimations();
        Constants.appIsRunning = false;
    }

    /**
     * Clicks submit with the form as it stands and checks that it was refused: the latest toast
     * must equal the given text and the activity must not be finishing. ShadowToast.reset() comes
     * first so a toast from an earlier click can't satisfy the check; the 50 ms idle lets the
     * click's handling run before the toast is read.
     */
    private static void submitExpecting(DecorateActivity d, String toast) {
        ShadowToast.reset();
        d.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(50);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    /**
     * Walks the form's checks in the order the form applies them: with nothing chosen the first
     * refusal is the style toast, after a style the house-type toast, after both the area toast
     * for each bad area. No order may reach the server until a submit passes, and a blank area is
     * then stored as "0".
     */
    @Test
    public void theBookingFormWantsAStyleAHouseTypeAndAPlausibleArea() throws Exception {
        UserInfo user = CaptainHelp.login("表单");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorateActivity.class).putExtra("id", "sf1004");
        final DecorateActivity d = AppHost.start(DecorateActivity.class, intent);
        // The form keeps its two loaded type lists in the private map field data; choices need
        // both, so the test waits for size 2 before any submit.
        assertTrue(AppHost.waitFor(() -> ((java.util.Map<?, ?>) CaptainHelp.field(d, "data")).size() == 2));

        submitExpecting(d, "选择风格");
        CaptainTest.choose(d, R.id.item_style, 0);
        submitExpecting(d, "选择户型");
        CaptainTest.choose(d, R.id.item_house, 0);
        // All three area strings are refused with the same toast and the form stays open.
        for (String area : new String[]{"0", "0.5", "08"}) {
            ((EditText) d.findViewById(R.id.decorate_area)).setText(area);
            submitExpecting(d, "请输入正确的面积");
        }
        // None of the refused submits may have created an order for this user.
        assertTrue(CaptainTest.ordersOf(user.data.uid).isEmpty());

        // a blank area goes as "0"
        ((EditText) d.findViewById(R.id.decorate_area)).setText(" ");
        // This submit passes, so the test waits for the activity to finish instead of reading a
        // toast.
        d.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.waitFor(() -> d.isFinishing()));
        assertEquals(1, CaptainTest.ordersOf(user.data.uid).size());
        assertEquals("0", CaptainTest.ordersOf(user.data.uid).get(0).s("areaVal"));
        assertEquals("sf1004", CaptainTest.ordersOf(user.data.uid).get(0).s("captain"));
    }

    /**
     * Books sf1005 once from the profile, then tries again from the profile, from the team screen
     * and from the comment list: each try shows the same refusal toast and starts nothing, the
     * server keeps exactly one order, and a different captain's booking button still opens the
     * form.
     */
    @Test
    public void aSecondBookingOfTheSameCaptainIsRefusedFromEveryScreen() throws Exception {
        UserInfo user = CaptainHelp.login("重复预约");
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", "sf1005"));
        a.findViewById(R.id.find_decorate_btn).performClick();
        DecorateActivity d = CaptainTest.form(a);
        CaptainTest.choose(d, R.id.item_style, 0);
        CaptainTest.choose(d, R.id.item_house, 0);
        d.findViewById(R.id.btn_submit).performClick();
        // The order is recorded asynchronously, so the test polls until the server holds it.
        assertTrue(AppHost.waitFor(() -> CaptainTest.ordersOf(user.data.uid).size() == 1));
        AppHost.idle(50);
        // Drops the starts queued by the first booking, so the later assertNull checks see only
        // what the refused taps started.
        shadowOf(a).clearNextStartedActivities();

        // The one refusal text every screen must show for a repeated booking.
        String refused = "您已预约过该工长，请耐心等待工长联系";
        ShadowToast.reset();
        a.findViewById(R.id.find_decorate_btn).performClick();
        assertTrue(AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());

        // the team screen books by the captain's member id, which names the same captain
        a.findViewById(R.id.info_team_menber_show).performClick();
        MemberActivity team = CaptainHelp.follow(a, MemberActivity.class);
        ShadowToast.reset();
        team.findViewById(R.id.find_decorate_btn).performClick();
        assertTrue(AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(team).getNextStartedActivity());

        // The profile's bar_right_layout opens the comment list, whose own booking button is
        // checked next.
        a.findViewById(R.id.bar_right_layout).performClick();
        CommentListActivity comments = CaptainHelp.follow(a, CommentListActivity.class);
        ShadowToast.reset();
        comments.findViewById(R.id.find_decorate_btn).performClick();
        assertTrue(AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(comments).getNextStartedActivity());
        // Three refused taps later, the server still has only the first order.
        assertEquals(1, CaptainTest.ordersOf(user.data.uid).size());

        // another captain may still be booked
        CaptainDetailActivity other = CaptainHelp.profile(CaptainHelp.captain("深圳", "sf1006"));
        other.findViewById(R.id.find_decorate_btn).performClick();
        assertEquals(DecorateActivity.class.getName(), CaptainHelp.started(other).getComponent().getClassName());
    }

    /**
     * Taps useful twice on the first comment: the first tap sets the row's mark to "1" locally and
     * on the server, the second sets it back to "0" and restores the count to its value before the
     * first tap, both on the row's Comment and on the server.
     */
    @Test
    public void aSecondUsefulTapTakesTheMarkBack() throws Exception {
        CaptainHelp.login("有用");
        CommentListActivity c = openComments("sf1007");
        final ListView lv = CaptainTest.tabList(c, 0);
        final Comment first = (Comment) CaptainHelp.inner(lv).getItem(0);
        // The count before any tap; the second tap must return the count exactly to this value.
        final String before = first.getUsefulCount();

        CaptainHelp.row(lv, 0).findViewById(R.id.comment_useful_btn).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(first.getUseful())));
        assertEquals("1", CaptainHelp.comment("sf1007", first.getId()).getUseful());
        CaptainHelp.row(lv, 0).findViewById(R.id.comment_useful_btn).performClick();
        assertTrue(AppHost.waitFor(() -> "0".equals(first.getUseful())));
        assertEquals(before, first.getUsefulCount());
        Comment onServer = CaptainHelp.comment("sf1007", first.getId());
        assertEquals("0", onServer.getUseful());
        assertEquals(before, onServer.getUsefulCount());
        AppHost.idle(50);
        TextView useful = (TextView) CaptainHelp.row(lv, 0).findViewById(R.id.comment_useful_btn);
        // With the count back at "0" the button shows the word label instead of a number; with any
        // other count it shows the count itself.
        assertEquals("0".equals(before) ? "有用" : before, useful.getText().toString());
    }

    /**
     * Opens a captain's comment list from his profile's title bar button and waits until the first
     * tab's list holds at least one data row (inner skips header views), then idles so the rows
     * are laid out before callers read them.
     */
    private static CommentListActivity openComments(String uid) throws Exception {
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", uid));
        a.findViewById(R.id.bar_right_layout).performClick();
        final CommentListActivity c = CaptainHelp.follow(a, CommentListActivity.class);
        assertTrue(AppHost.waitFor(() -> CaptainTest.tabList(c, 0) != null && CaptainHelp.inner(CaptainTest.tabList(c, 0)).getCount() > 0));
        AppHost.idle(50);
        return c;
    }

    /**
     * This test never logs in: booking from the profile and sending a reply from a comment's
     * detail page both start Login_RegisterActivity, and the server's reply count for that comment
     * stays as it was.
     */
    @Test
    public void bookingAndReplyingNeedTheLogin() throws Exception {
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", "sf1008"));
        a.findViewById(R.id.find_decorate_btn).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), CaptainHelp.started(a).getComponent().getClassName());

        CommentListActivity c = openComments("sf1008");
        Comment first = (Comment) CaptainHelp.inner(CaptainTest.tabList(c, 0)).getItem(0);
        // Reply count read from the server before the attempt, compared with the server's count at
        // the end.
        String count = CaptainHelp.comment("sf1008", first.getId()).getCount();
        CaptainHelp.row(CaptainTest.tabList(c, 0), 0).findViewById(R.id.comment_comment_btn).performClick();
        CommentDetailsActivity d = CaptainHelp.follow(c, CommentDetailsActivity.class);
        ((EditText) d.findViewById(R.id.comment_editText)).setText("没登录也想说");
        d.findViewById(R.id.comment_sent_btn).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), CaptainHelp.started(d).getComponent().getClassName());
        // Gives any background send time to run before the server's count is checked as unchanged.
        AppHost.idle(200);
        assertEquals(count, CaptainHelp.comment("sf1008", first.getId()).getCount());
    }

    /**
     * With no cached city and null last-known locations for both providers, the city page shows
     * the failure text, hides the GPS city button, and refuses to close from the title's left area
     * with a prompt toast.
     */
    @Test
    public void theCityPageKeepsTheUserUntilACityIsChosen() throws Exception {
        CaptainTest.clearCity();
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are set to null so a location set by an earlier test can't reach the
        // page.
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        CityLocationActivity city = AppHost.start(CityLocationActivity.class, new Intent());
        AppHost.idle(100);
        // no location: the failure text and no GPS city
        assertEquals("定位失败", ((TextView) city.findViewById(R.id.location_city)).getText().toString());
        assertFalse(city.findViewById(R.id.location_city_button).isShown());
        ShadowToast.reset();
        // Without a chosen city, tapping the title's left area gives the prompt toast and leaves
        // the page open.
        city.findViewById(R.id.title_left_click_area_rl).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertFalse(city.isFinishing());
    }

    /**
     * Puts a CityInfo whose code is SUCCESS but with nothing else set under the cache key
     * mList#city, then checks the page starts, hides the second child of layout_content, and logs
     * nothing under the SafeTask tag.
     */
    @Test
    public void theCityPageTakesASuccessWithoutTheLetterGroups() throws Exception {
        CityInfo partial = new CityInfo();
        partial.code = "SUCCESS";
        CacheManager.getInstance().mExternalACache.put("mList#city", partial);
        ShadowLog.clear();
        CityLocationActivity city = AppHost.start(CityLocationActivity.class, new Intent());
        ViewGroup content = (ViewGroup) city.findViewById(R.id.layout_content);
        assertTrue(AppHost.waitFor(() -> content.getChildAt(1).getVisibility() == View.GONE));
        // Removes the partial entry so later tests don't read it from the shared cache.
        CacheManager.getInstance().mExternalACache.remove("mList#city");
        assertTrue(ShadowLog.getLogsForTag("SafeTask").isEmpty());
    }
}
