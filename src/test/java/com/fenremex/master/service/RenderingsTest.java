/*
 * Tests the renderings screen, with its grid of whole sets and its grid of single pictures, and
 * the full-screen viewers those grids open, against the test server's data. Screens are reached by
 * taps followed by follow(), which records each new activity in opened. leaveScreens() then
 * unregisters those activities and their fragments from the global EventBus after each test.
 * renderings() also sets the pull-to-refresh close durations to zero. choose() and openSlot()
 * drive the four slots of the filter bar and its drop-down grid. Collecting and sharing go through
 * the viewer's share panel, and the results are read from the server's collect records, from
 * toasts and from the log.
 */
package com.fenremex.master.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.CollectInfo;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.ui.activitys.renderings.ReneringsActivity;
import com.fenremex.master.ui.activitys.renderings.ShowSetRenderingsActivity;
import com.fenremex.master.ui.activitys.renderings.ShowSingRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;
import com.fenremex.master.ui.fragments.zxservice.renderings.SetPictureFragment;
import com.fenremex.master.ui.fragments.zxservice.renderings.SinglePictureFragment;
import com.fenremex.master.ui.view.GridViewLayout;
import com.fenremex.master.ui.widget.overviewpager.OverscrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;
import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * setUp logs out first, so only the tests that call ServiceHost.login() act as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderingsTest {

    /** Screens a test opened; their subscriptions to the global bus, which outlives a test, end with it. */
    private final List<Activity> opened = new ArrayList<Activity>();

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        // Clears the stored login, so a user saved by an earlier test does not carry over.
        UserAccountManager.getInstance().saveLoginOutInfo();
    }

    @After
    public void leaveScreens() {
        EventBus bus = EventBusManager.getInstance().getGlobaEventBus();
        for (Activity screen : opened) {
            // Fragments are checked as well as the screen, and isRegistered keeps unregister from
            // being called for an object that never subscribed.
            for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (bus.isRegistered(page)) {
                    bus.unregister(page);
                }
            }
            if (bus.isRegistered(screen)) {
                bus.unregister(screen);
            }
        }
    }

    /**
     * Every screen reached through this wrapper is remembered for leaveScreens().
     */
    private Activity follow(Activity from) {
        Activity next = AppHost.follow(from);
        opened.add(next);
        return next;
    }

    /** The renderings screen, opened from the service tab's tile. */
    private Activity renderings() {
        Activity main = ServiceHost.main();
        main.findViewById(R.id.fragment_zxservice_renderings).performClick();
        Activity screen = follow(main);
        assertTrue(screen instanceof ReneringsActivity);
        // A short idle so that both page fragments have built their views before they are looked
        // up below.
        AppHost.idle(50);
        // pull-to-refresh without its scroll animation, as with animations off: its scroller re-posts itself at
        // once until the clock moves, which the paused looper's clock never does while it runs
        for (Class<? extends ABaseRenderingFragment> page : new Class[]{SetPictureFragment.class, SinglePictureFragment.class}) {
            PtrFrameLayout ptr = (PtrFrameLayout) ServiceHost.fragment(screen, page).getView().findViewById(R.id.fragment_recycler_ptr);
            ptr.setDurationToClose(0);
            ptr.setDurationToCloseHeader(0);
        }
        return screen;
    }

    private static RecyclerView list(Activity screen, Class<? extends ABaseRenderingFragment> page) {
        return (RecyclerView) ServiceHost.fragment(screen, page).getView().findViewById(R.id.fragment_recycler_view);
    }

    /** Waits until the list holds count items. */
    private static void holds(final RecyclerView list, final int count) throws Exception {
        // The wait's result is ignored; the assert that follows reports the actual count if the
        // wait timed out.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @SuppressWarnings("unchecked")
    private static <S> List<S> items(RecyclerView list) {
        // The adapter's data list, cast to whatever element type the caller expects; a wrong type
        // shows up only when an element is used.
        return ((com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter<S>) list.getAdapter()).getDatas();
    }

    /** Opens a slot of the filter bar and taps the entry at index in its drop-down grid. */
    private static void choose(Activity screen, int slot, int index) throws Exception {
        AppHost.idle(600); // a refresh holds its frame at least 500 ms; a choice before then reloads nothing
        GridView grid = openSlot(screen, slot);
        // getChildAt counts only laid-out children, so the adapter index is shifted by the first
        // visible position; for example index 12 with the grid showing from 4 is child 8.
        grid.getChildAt(index - grid.getFirstVisiblePosition()).performClick();
        // Gives the reload time to start and the drop-down time to close before the caller checks
        // the list.
        AppHost.idle(400);
    }

    private static GridView openSlot(Activity screen, int slot) throws Exception {
        // Slot numbers index this array: 0 style, 1 type (space on the singles page), 2 area (part
        // on the singles page), 3 colour.
        int[] slots = {R.id.layout_image_style_fl, R.id.layout_image_apartment_fl, R.id.layout_image_area_fl, R.id.layout_image_color_fl};
        final GridViewLayout panel = (GridViewLayout) screen.findViewById(R.id.activity_renderings_gridlayout);
        final GridView grid = (GridView) screen.findViewById(R.id.popup_grid_view);
        // the slot opens only once the screen's type request has answered: tap until it does
        assertTrue(AppHost.waitFor(() -> {
            // Taps only while the panel is hidden, so a panel that an earlier tap already opened
            // is left open.
            if (!panel.isShow()) {
                screen.findViewById(slots[slot]).performClick();
            }
            // Entries in the grid, not a shown panel alone, are what ends the wait.
            return grid.getChildCount() > 0;
        }));
        return grid;
    }

    /** How many parts the part slot offers; the drop-down is closed again. */
    private static int partsOffered(Activity screen) {
        // The area view serves as the part slot on the singles page.
        screen.findViewById(R.id.layout_image_area_fl).performClick();
        AppHost.idle(400);
        if (!((GridViewLayout) screen.findViewById(R.id.activity_renderings_gridlayout)).isShow()) {
            // -1 when the panel did not open, so a waitFor that compares the count keeps polling.
            return -1;
        }
        // Counts adapter entries rather than laid-out children, so entries off screen are
        // included.
        int n = ((GridView) screen.findViewById(R.id.popup_grid_view)).getAdapter().getCount();
        // Used here to close the open drop-down, leaving the screen ready for the next call.
        screen.onBackPressed();
        AppHost.idle(400);
        return n;
    }

    private static String slotTitle(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapItem(RecyclerView list, int position) {
        // A view holder exists only for laid-out positions, so the list is scrolled there first;
        // otherwise the lookup could return null for a far item.
        list.scrollToPosition(position);
        AppHost.idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Counts the server's collect records of one type for one target; a null uid counts every
     * user's records.
     */
    private static int collects(String uid, String type, String field) throws Exception {
        int n = 0;
        for (Api.M c : AppHost.server().api().collects()) {
            // In these tests type "2" is a set and "1" a single picture, and field holds the set's
            // id or the picture's imgWater.
            if ((uid == null || uid.equals(c.s("uid"))) && type.equals(c.s("type")) && field.equals(c.s("field"))) {
                n++;
            }
        }
        return n;
    }

    /** Opens the share panel of a viewer and taps one of its buttons. */
    private static void sharePanel(Activity viewer, int button) {
        viewer.findViewById(R.id.activity_show_renderings_title_share_iv).performClick();
        // A long idle so the panel has finished appearing before its visibility is checked.
        AppHost.idle(1000);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.activity_share_layout).getVisibility());
        viewer.findViewById(button).performClick();
        AppHost.idle(1000);
    }

    @Test
    public void theColourSlotStillOpensAfterThePanelWasCleared() throws Exception {
        Activity screen = renderings();
        // Opening slot 0 first makes the panel show, so clear() below acts on an open panel.
        openSlot(screen, 0);
        ((GridViewLayout) screen.findViewById(R.id.activity_renderings_gridlayout)).clear();
        screen.onBackPressed();
        AppHost.idle(400);
        // After clear() the colour slot must still fill its grid.
        assertTrue(openSlot(screen, 3).getChildCount() > 0);
    }

    @Test
    public void browseSetsPageByOffsetAndFilter() throws Exception {
        Activity screen = renderings();
        RecyclerView sets = list(screen, SetPictureFragment.class);
        holds(sets, 20);
        AppHost.idle(50);
        // A very large scroll reaches the end of the list, which makes the screen ask the server
        // for the next page.
        sets.scrollBy(0, 1000000);
        holds(sets, 26); // the server's 26 sets: start=20 brought the last 6

        choose(screen, 0, 3); // style: 中式
        assertEquals("中式", slotTitle(screen, R.id.layout_image_style_tv));
        // Only 4 of the 26 sets are 中式, and each of their titles starts with the style name.
        holds(sets, 4);
        for (Object item : items(sets)) {
            assertTrue(((SetImageInfo.ImageInfo) item).title.startsWith("中式"));
        }
        choose(screen, 1, 3); // type: 三居
        // Filters combine: 中式 together with 三居 leaves 2 sets.
        holds(sets, 2);
        assertEquals("三居", slotTitle(screen, R.id.layout_image_apartment_tv));

        // the singles tab loads when it is first shown, with its own slot titles
        ((ViewGroup) screen.findViewById(R.id.activity_title_tab)).getChildAt(1).performClick();
        RecyclerView singles = list(screen, SinglePictureFragment.class);
        holds(singles, 20);
        // The shared slot shows 空间 on this page, where the sets page showed 三居.
        assertEquals("空间", slotTitle(screen, R.id.layout_image_apartment_tv));
        choose(screen, 3, 12); // colour: 棕色
        holds(singles, 4); // 505, 510, 514, 522
    }

    @Test
    public void viewSetFullScreenSwipeShareAndCollect() throws Exception {
        // login() returns the signed-in user, whose uid the collect record is checked against.
        UserInfo user = ServiceHost.login();
        Activity screen = renderings();
        RecyclerView sets = list(screen, SetPictureFragment.class);
        holds(sets, 20);
        // The second set is tapped so that the viewer has another set before it, which shifts its
        // start page.
        SetImageInfo.ImageInfo second = (SetImageInfo.ImageInfo) items(sets).get(1);
        tapItem(sets, 1);
        Activity viewer = follow(screen);
        assertTrue(viewer instanceof ShowSetRenderingsActivity);
        AppHost.idle(50);
        // The viewer shows the set's title and the counter 1/n for the first picture of that set.
        assertTrue(AppHost.texts(viewer).contains(second.title));
        assertTrue(AppHost.texts(viewer).contains("1/" + second.detailList.size()));

        ViewPager pager = ((OverscrollViewPager) viewer.findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
        int first = pager.getCurrentItem();
        // The pager lays all sets' pictures end to end, so the second set starts at the first
        // set's picture count; a first set of 5 pictures would put it at page 5.
        assertEquals(((SetImageInfo.ImageInfo) items(sets).get(0)).detailList.size(), first);
        pager.setCurrentItem(first + 1); // swipe to the next picture of the set
        AppHost.idle(500);
        assertTrue(AppHost.texts(viewer).contains("2/" + second.detailList.size()));

        // Cleared so that the first log entry under the share tag comes from this share.
        ShadowLog.clear();
        sharePanel(viewer, R.id.layout_share_weichat_circle);
        assertTrue(AppHost.waitFor(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty()));
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        // The logged share names the chosen platform, the set's shareUrl and detailList.get(1),
        // the picture shown after the swipe.
        assertTrue(shared, shared.contains("WechatMoments") && shared.contains("url=" + second.shareUrl)
                && shared.contains("image=" + second.detailList.get(1)));

        sharePanel(viewer, R.id.layout_share_collect);
        assertTrue(AppHost.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one collect record of type 2 for this set's id and this user.
        assertEquals(1, collects(user.data.uid, "2", second.id));
        // and the user's favourites now count it
        CollectInfo.Collect favourite = ApiAction.getMyCollect(0, 20).data.get(0);
        // getMyCollect is called directly, not through a screen; its first entry is the set type
        // with a count of one.
        assertEquals(2, favourite.type);
        assertEquals(1, favourite.count);
    }

    private static SetImageInfo.ImageInfo set(String title, String... pictures) {
        SetImageInfo.ImageInfo set = new SetImageInfo.ImageInfo();
        set.title = title;
        // No pictures gives a null detailList rather than an empty list, which is the case
        // setsWithoutPicturesAddNoPages covers.
        set.detailList = pictures.length == 0 ? null : Arrays.asList(pictures);
        return set;
    }

    /** The sets' viewer as a tap on the set at index opens it, handed the grid's sets. */
    private ViewPager viewSets(int index, SetImageInfo.ImageInfo... sets) {
        // Started directly with the index a tap would pass, without going through the grid.
        Activity viewer = AppHost.start(ShowSetRenderingsActivity.class, new Intent().putExtra("index", index));
        opened.add(viewer);
        // The sets arrive as an event on the global bus, posted only after the viewer has started.
        EventBusManager.getInstance().getGlobaEventBus().post(new ArrayList<SetImageInfo.ImageInfo>(Arrays.asList(sets)));
        // Time for the viewer to build its pages from the posted list.
        AppHost.idle(500);
        return ((OverscrollViewPager) viewer.findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
    }

    @Test
    public void setsWithoutPicturesAddNoPages() throws Exception {
        String img = "http://img.decor-app.example/img/photo/%d_300x300.png";
        ViewPager pager = viewSets(2, set("无图"), set("客厅", String.format(img, 1), String.format(img, 2)),
                set("卧室", String.format(img, 3), String.format(img, 4)));
        // The first set has no pictures, so the pager holds only the other two sets' four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // Index 2 is the 卧室 set; the empty set adds no pages and 客厅 fills pages 0 and 1, so 卧室
        // starts at page 2.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppHost.texts(opened.get(0)).contains("卧室"));
        // A list holding only a set without pictures gives no pages at all.
        assertEquals(0, viewSets(0, set("无图")).getAdapter().getCount());
    }

    @Test
    public void viewSingleFullScreenSwipeAndCollect() throws Exception {
        UserInfo user = ServiceHost.login();
        Activity screen = renderings();
        ((ViewGroup) screen.findViewById(R.id.activity_title_tab)).getChildAt(1).performClick();
        RecyclerView singles = list(screen, SinglePictureFragment.class);
        holds(singles, 20);
        tapItem(singles, 2);
        Activity viewer = follow(screen);
        assertTrue(viewer instanceof ShowSingRenderingsActivity);
        ViewPager pager = ((OverscrollViewPager) viewer.findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
        // The singles viewer gets the grid's 20 loaded pictures, one page each, and opens at the
        // tapped position.
        assertEquals(20, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        AppHost.idle(500);

        // Item 3 is the picture shown after moving to page 3; its imgWater is what the collect
        // record stores.
        SingleImageInfo.ImageInfo fourth = (SingleImageInfo.ImageInfo) items(singles).get(3);
        sharePanel(viewer, R.id.layout_share_collect);
        assertTrue(AppHost.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, collects(user.data.uid, "1", fourth.imgWater));
    }

    @Test
    public void singleFilterOfZeroSendsNoParameterAndSpaceNarrowsParts() throws Exception {
        Activity screen = renderings();
        ((ViewGroup) screen.findViewById(R.id.activity_title_tab)).getChildAt(1).performClick();
        holds(list(screen, SinglePictureFragment.class), 20);
        // no space or part sent: every part is offered (a space of "0" would have matched none)
        assertTrue(AppHost.waitFor(() -> partsOffered(screen) == 15));
        choose(screen, 1, 1); // space: 客厅
        assertEquals("客厅", slotTitle(screen, R.id.layout_image_apartment_tv));
        assertTrue(AppHost.waitFor(() -> partsOffered(screen) == 4)); // 不限, 电视墙, 沙发, 吊顶
        choose(screen, 1, 0); // space back to 不限: the slot shows its own name again
        assertEquals("空间", slotTitle(screen, R.id.layout_image_apartment_tv));
        assertTrue(AppHost.waitFor(() -> partsOffered(screen) == 15));
    }

    @Test
    public void noMatchShowsTheServersRecommendationsUnderATip() throws Exception {
        Activity screen = renderings();
        RecyclerView sets = list(screen, SetPictureFragment.class);
        holds(sets, 20);
        choose(screen, 0, 3); // 中式
        holds(sets, 4);
        choose(screen, 2, 3); // 90-120㎡: no 中式 set has it
        // With no exact match the server answers 20 recommended sets instead of an empty list, and
        // the screen shows the tip above them.
        holds(sets, 20);
        assertTrue(AppHost.texts(screen).contains("没有找到完全匹配的结果，为您推荐以下内容"));
    }

    @Test
    public void collectNeedsLoginAndHappensOnce() throws Exception {
        Activity screen = renderings();
        RecyclerView sets = list(screen, SetPictureFragment.class);
        holds(sets, 20);
        String id = ((SetImageInfo.ImageInfo) items(sets).get(0)).id;
        // Counted across all users, since no one is logged in yet to filter by.
        int before = collects(null, "2", id);
        tapItem(sets, 0);
        Activity viewer = follow(screen);
        sharePanel(viewer, R.id.layout_share_collect);
        assertTrue(AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        // The refused collect recorded nothing.
        assertEquals(before, collects(null, "2", id));

        // The login happens while the viewer stays open; the next tap on collect goes through.
        final UserInfo user = ServiceHost.login();
        sharePanel(viewer, R.id.layout_share_collect);
        assertTrue(AppHost.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        sharePanel(viewer, R.id.layout_share_collect);
        assertTrue(AppHost.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast())));
        // The second collect answered 已收藏 and added no record, so the count stays at one.
        assertEquals(1, collects(user.data.uid, "2", id));
    }
}
