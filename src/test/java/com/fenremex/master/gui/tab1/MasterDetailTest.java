/*
 * Robolectric tests of the master detail screen, run against the server that AppHost provides.
 * Each test opens MasterDetailActivity with an Intent from master(), switches tabs with the
 * buttons, and then uses page() to find the tab's fragment. It waits for the fragment's adapter to
 * reach a count that comments() works out from the server's own comment store. The three tests
 * cover the introduction, team, comment tabs, dial and avatar; empty, failed and unknown-master
 * cases; and refresh and paging of the comment lists after new comments are posted. MasterListTest
 * reuses page() and comments().
 */
package com.fenremex.master.gui.tab1;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenremex.base.view.PullDownListViewLayout;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.gui.account.LoginActivity_;
import com.fenremex.master.gui.record.DecorateRecordTest;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.model.OrderInfo;
import com.fenremex.master.net.CommentNet;
import com.fenremex.master.net.LookDecorateNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MasterDetailTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is dropped; the call comes first so that everything the later
        // activity starts and comments() read goes through the same AppHost.server().
        AppHost.server();
        // a user reaches the screen by touch, so its lists keep their headers on top
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The master as the list or the records pass it to the detail screen. */
    public static Intent master(String id, String name, String mobile) {
        MasterInfo info = new MasterInfo();
        info.setId(id);
        // The uid is "sf" plus the id, so id "1001" gives "sf1001", the key that comments()
        // filters on; the logo URL embeds the same uid.
        info.setUid("sf" + id);
        info.setRegister(name);
        info.setRegisterMobile(mobile);
        info.setLogo("http://img.decor-app.example/img/logo/sf" + id + "_200x200.png");
        // The unknown-master test shows that the screen keeps this object's name when the server
        // has no record of the master.
        return new Intent().putExtra("MasterInfo", info);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MasterDetailActivity detail, Class<T> cls) {
        // Returns the first fragment of the wanted class, or null while that tab's fragment has
        // not been added yet. That is why callers click the tab button and idle before calling it.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    static int comments(String uid, boolean measure) throws Exception {
        int n = 0;
        for (Api.M c : AppHost.server().api().comments()) {
            // Comparing the boolean with measure splits the comments in two. With true only node
            // "1" counts; with false every other node counts, including a missing one, since
            // "1".equals(null) is false.
            if (uid.equals(c.s("uid")) && "1".equals(c.s("node")) == measure) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void introductionTeamCommentsDialAndAvatar() throws Exception {
        final MasterDetailActivity detail = AppHost.start(MasterDetailActivity_.class, master("1001", "郑伟", "13465623510"));
        AppHost.idle(50);
        final IntrodutionFragment intro = page(detail, IntrodutionFragment.class);
        // The wait polls until the team adapter holds the 7 members that the server has for
        // sf1001.
        assertTrue(AppHost.waitFor(() -> intro.masterMemberListAdapter.getCount() == 7));
        AppHost.idle(50);
        assertTrue(AppHost.texts(detail).contains("郑伟队长"));
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.contains("380元/㎡"));
        assertTrue(texts.contains("15年"));
        assertTrue(texts.contains("郑伟工长，从业15年，擅长别墅装修，主要服务龙岗区、南山区。"));
        // Selecting position 2 scrolls past the header rows, so a team row is laid out and its
        // text is collected.
        intro.mListView.setSelection(2); // scrolled down to the team
        AppHost.idle(50);
        assertTrue(AppHost.texts(detail).contains("杜洪涛"));

        // measure comments, then build comments
        detail.findViewById(R.id.button2).performClick();
        AppHost.idle(50);
        final AmountCommentsFragment amount = page(detail, AmountCommentsFragment.class);
        // Both counts are read from the same store the tabs fetch from, before the lists finish
        // loading.
        final int measured = comments("sf1001", true), built = comments("sf1001", false);
        // A ListView's adapter with added views counts them too, so the list holds the comments
        // plus one: for example, 3 measure comments give 4.
        assertTrue(AppHost.waitFor(() -> amount.mLlistView.getAdapter().getCount() == measured + 1));
        detail.findViewById(R.id.button3).performClick();
        AppHost.idle(50);
        final ConstructionCommentsFragment build = page(detail, ConstructionCommentsFragment.class);
        assertTrue(AppHost.waitFor(() -> build.mLlistView.getAdapter().getCount() == built + 1));
        AppHost.idle(50);
        assertTrue(AppHost.texts(detail).contains("工地很整洁，每天都清理。"));

        // dialling needs a login
        detail.findViewById(R.id.tabPhone).performClick();
        // Without a login, the first tap starts LoginActivity_ instead of the dialer.
        assertEquals(LoginActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        DecorateRecordTest.login();
        detail.findViewById(R.id.tabPhone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI carries exactly the mobile that master() put in the Intent.
        assertEquals("tel:13465623510", dial.getDataString());

        // the avatar full screen; a tap closes it
        detail.findViewById(R.id.button1).performClick();
        AppHost.idle(50);
        intro.mDetailHeaderView.headImageView.performClick();
        Activity full = AppHost.follow(detail);
        AppHost.idle(50);
        ViewPager pager = (ViewPager) full.findViewById(R.id.viewpager);
        // One page, because the master carries a single logo.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void emptyFailedAndUnknownCommentsAndTeamRows() throws Exception {
        // a master with a team but no build comments; the measure comments cannot be fetched
        final MasterDetailActivity detail = AppHost.start(MasterDetailActivity_.class, master("1027", "苏春雷", "13020919637"));
        AppHost.idle(50);
        final IntrodutionFragment intro = page(detail, IntrodutionFragment.class);
        // The wait is only for a non-empty team, so the rows exist before they are scrolled to and
        // clicked.
        assertTrue(AppHost.waitFor(() -> intro.masterMemberListAdapter.getCount() > 0));
        intro.mListView.setSelection(2);
        AppHost.idle(50);
        intro.mListView.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // Tapping a team member's row starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());

        DecorateRecordTest.network(false);
        // The try/finally turns the network back on even if the wait fails, so later steps and
        // tests can reach the server.
        try {
            detail.findViewById(R.id.button2).performClick();
            AppHost.idle(50);
            // With the fetch failing, this tab ends on the same message as an empty list, not on a
            // reload view.
            assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains("亲，不好意思，该队长还没有用户量房点评哦。")));
        } finally {
            DecorateRecordTest.network(true);
        }
        detail.findViewById(R.id.button3).performClick();
        AppHost.idle(50);
        // texts() is a list of whole strings, so contains() needs the leading space exactly as the
        // screen shows it.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains(" 亲，不好意思，该队长还没有用户施工点评哦。")));

        // a master the server does not know: the screen keeps what it was given, the comments fail
        final MasterDetailActivity unknown = AppHost.start(MasterDetailActivity_.class, master("9999", "无名", ""));
        AppHost.idle(50);
        unknown.findViewById(R.id.button2).performClick();
        AppHost.idle(50);
        // The null check comes first because the reload view may not exist until the error layout
        // is shown.
        assertTrue(AppHost.waitFor(() -> unknown.findViewById(R.id.reload) != null && unknown.findViewById(R.id.reload).isShown()));
        assertTrue(AppHost.texts(unknown).contains("无名队长"));
        // The team list stays empty for a master the server does not know.
        assertEquals(0, page(unknown, IntrodutionFragment.class).masterMemberListAdapter.getCount());
    }

    @Test
    public void aShortPageThenAFullOneOnRefreshPagesAgain() throws Exception {
        final MasterDetailActivity detail = AppHost.start(MasterDetailActivity_.class, master("1002", "杨春雷", "13050017772"));
        AppHost.idle(50);
        detail.findViewById(R.id.button2).performClick();
        AppHost.idle(50);
        detail.findViewById(R.id.button3).performClick();
        AppHost.idle(50);
        final ListView measures = page(detail, AmountCommentsFragment.class).mLlistView, builds = page(detail, ConstructionCommentsFragment.class).mLlistView;
        // Each list starts with one comment of its kind, so its count is 2 with the added view.
        assertTrue(AppHost.waitFor(() -> measures.getAdapter().getCount() == 2 && builds.getAdapter().getCount() == 2));

        // seven more owners comment: 10 measures and 11 builds, full first pages on a pull, then the rest at the end
        OrderInfo order = new OrderInfo();
        order.setUid("sf1002");
        // Of the 21 comments, i = 0 to 9 send "2" (10 comments) and i = 10 to 20 send "1" (11). A
        // login and a look-decorate run for sf1002 before every third one, at i = 0, 3, …, 18,
        // which makes seven in all.
        for (int i = 0; i < 21; i++) {
            if (i % 3 == 0) {
                DecorateRecordTest.login();
                LookDecorateNet.doLookDecorate(order);
            }
            assertEquals("SUCCESS", CommentNet.doComment("第" + i + "条点评", i < 10 ? "2" : "1", "sf1002").getCode());
        }
        for (PullDownListViewLayout layout : new PullDownListViewLayout[]{page(detail, AmountCommentsFragment.class).mPullDownListViewLayout,
                page(detail, ConstructionCommentsFragment.class).mPullDownListViewLayout}) {
            layout.setDurationToClose(0); // the header jumps: its scroller can't run out on the looper's frozen clock
            layout.setDurationToCloseHeader(0);
            // Both lists are pulled, so each one refetches its first page.
            MasterListTest.pullDown(layout);
        }
        // After the pull, each list shows a full page of 10 plus the added view, which gives 11.
        assertTrue(AppHost.waitFor(() -> measures.getAdapter().getCount() == 11 && builds.getAdapter().getCount() == 11));
        // Position 10 is the added view, still visible because more comments remain beyond the
        // first page.
        assertEquals(View.VISIBLE, measures.getAdapter().getView(10, null, measures).getVisibility());
        MasterListTest.scrollToEnd(measures);
        MasterListTest.scrollToEnd(builds);
        // The measure list now holds 1 + 10 = 11 comments and shows 12 items; the build list holds
        // 1 + 11 = 12 and shows 13.
        assertTrue(AppHost.waitFor(() -> measures.getAdapter().getCount() == 12 && builds.getAdapter().getCount() == 13));
    }
}
