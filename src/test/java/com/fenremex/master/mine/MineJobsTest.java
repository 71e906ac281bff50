/*
 * Robolectric tests that drive the Mine tab of the main screen and each screen it opens, by
 * clicking real views and then checking three things: which activity was started next, what the
 * views show, and what the test server stored. Before each test, setUp reaches the server, clears
 * the shared static Constants.appIsRunning flag and calls MineSteps.freshBuses, so no state
 * carries over from an earlier test. MineSteps and AppHost supply accounts, the tab itself,
 * followed intents and waits for asynchronous work. The private helpers here fill a review's photo
 * slots, find a record's review button, read a web view's last URL, scan share logs and build push
 * messages. Server records are read back through api() to prove that a UI action actually reached
 * the server.
 */
package com.fenremex.master.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.model.entity.AppointmentRcordInfo;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.model.entity.SystemMessageInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.FileUtils;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.account.UserInfoSettingActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.activitys.mine.AppointmentRcordActivity;
import com.fenremex.master.ui.activitys.mine.CaptainEnterActivity;
import com.fenremex.master.ui.activitys.mine.CollectDetailActivity;
import com.fenremex.master.ui.activitys.mine.FeedBackActivity;
import com.fenremex.master.ui.activitys.mine.InviteActivity;
import com.fenremex.master.ui.activitys.mine.InviteListActivity;
import com.fenremex.master.ui.activitys.mine.MessageDetailActivity;
import com.fenremex.master.ui.activitys.mine.MyCollectActivity;
import com.fenremex.master.ui.activitys.mine.RecWebActivity;
import com.fenremex.master.ui.activitys.mine.ReviewsActivity;
import com.fenremex.master.ui.activitys.mine.ReviewsSuccessActivity;
import com.fenremex.master.ui.activitys.mine.SettingActivity;
import com.fenremex.master.ui.activitys.mine.ShowCollectRenderingsActivity;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;
import com.fenremex.master.ui.fragments.base.ABaseFragment;
import com.fenremex.master.ui.widget.dialog.LoadingDialog;
import com.fenremex.master.ui.widget.overviewpager.OverscrollViewPager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the Mine tab, each run from its screen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() throws Exception {
        // Called only for its effect; its result is dropped, and api() asks AppHost for the server
        // again whenever a test needs it.
        AppHost.server();
        // A static field that every test shares, so it is reset here and no test sees the value a
        // previous test left behind.
        Constants.appIsRunning = false;
        MineSteps.freshBuses();
    }

    /**
     * Returns the test server's Api, which tests use to read stored comments, orders, users and
     * feedback after driving the UI; it asks AppHost.server() afresh on each call.
     */
    private static Api api() throws Exception {
        return AppHost.server().api();
    }

    @Test
    public void mineTabShowsTheAccountTheUnreadDotAndTheNewVersionAndOpensEachRow() throws Exception {
        // Cleared before the tab opens, so the main screen's own version check has to find the
        // server's newer version for the tip icon to turn visible.
        MineSteps.noVersionKnown();
        final Activity main = MineSteps.mineTab();
        TextView name = (TextView) main.findViewById(R.id.fragment_mine_name_tv);
        // While logged out, the account name text shows the click-to-login string instead of a
        // nickname.
        assertEquals(main.getString(R.string.click_login), name.getText().toString());
        // the main screen's version check finds version 2 on the server (this build is 1)
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.activity_mine_vsersion_tip_iv).getVisibility() == View.VISIBLE));

        // logged out, the rows that need an account open the login first
        MineSteps.drain(main);
        // Six rows plus the name text; each click must lead to the login screen, checked in turn
        // by comparing nextScreen's result with the login activity's class name.
        int[] gated = {R.id.fragment_mine_faver, R.id.fragment_mine_coupons, R.id.fragment_mine_appointment,
                R.id.fragment_mine_renovated, R.id.fragment_mine_settled, R.id.fragment_mine_invitation, R.id.fragment_mine_name_tv};
        for (int id : gated) {
            main.findViewById(id).performClick();
            assertEquals(Login_RegisterActivity.class.getName(), MineSteps.nextScreen(main));
        }
        // The title bar's left view, which opens the messages list once an account is logged in
        // (checked further down), also demands login first.
        MineSteps.titleLeft(main.findViewById(R.id.fragment_mine_title_bar)).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), MineSteps.nextScreen(main));

        UserInfo.User me = MineSteps.newUser("小周");
        // Making the account is expected to log it in; after a short idle the name text must show
        // the new nickname.
        AppHost.idle(100);
        assertEquals("小周", name.getText().toString());
        // a new account has unread messages: the notices and its welcome
        assertTrue(AppHost.waitFor(() -> MineSteps.dot(main).getVisibility() == View.VISIBLE));

        // Pairs of view id and expected screen: the head image and the name both open user info
        // settings, and the coupons row opens the generic web view activity.
        Object[][] rows = {{R.id.fragment_mine_faver, MyCollectActivity.class}, {R.id.fragment_mine_appointment, AppointmentRcordActivity.class},
                {R.id.fragment_mine_settled, CaptainEnterActivity.class}, {R.id.fragment_mine_invitation, InviteActivity.class},
                {R.id.fragment_mine_feedback, FeedBackActivity.class}, {R.id.fragment_mine_set, SettingActivity.class},
                {R.id.fragment_mine_head_iv, UserInfoSettingActivity.class}, {R.id.fragment_mine_name_tv, UserInfoSettingActivity.class},
                {R.id.fragment_mine_coupons, WebViewActivity.class}};
        // Each entry is an Object[], so the id and the class are cast back before the click and
        // the comparison.
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), MineSteps.nextScreen(main));
        }
        MineSteps.titleLeft(main.findViewById(R.id.fragment_mine_title_bar)).performClick();
        assertEquals(SystemMessageActivity.class.getName(), MineSteps.nextScreen(main));
        main.findViewById(R.id.fragment_mine_praise).performClick();
        // The praise row starts an activity whose data string is a market details URI for this
        // package, read from the next started intent.
        assertEquals("market://details?id=com.fenremex.master", shadowOf(main).getNextStartedActivity().getDataString());
        // "I want to renovate" asks the server first; a new account may book
        main.findViewById(R.id.fragment_mine_renovated).performClick();
        // A one-element array lets the lambda keep what nextScreen returned, since a lambda may
        // only capture effectively final locals; waitFor then polls until a screen has started,
        // because here it starts only after the server answers.
        final String[] next = new String[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = MineSteps.nextScreen(main)) != null));
        assertEquals(DecorateActivity.class.getName(), next[0]);
        // The account returned by newUser carries a session id once the flow has run.
        assertNotNull(me.sid);
    }

    /**
     * Collects one set and two single pictures, then walks from the category list to each
     * category's grid and on to the picture viewer.
     */
    @Test
    public void favouritesShowTheirCategoriesThenAGridThenSwipe() throws Exception {
        MineSteps.newUser("小林");
        // Four "0" filters passed to both image queries; only the first results of each are used.
        String[] any = {"0", "0", "0", "0"};
        SetImageInfo.ImageInfo suit = ApiAction.getSuitImage(0, 20, any).data.get(0);
        List<SingleImageInfo.ImageInfo> singles = ApiAction.getSingeImage(0, 20, any).data;
        // collected as the picture viewers' collect button posts it
        assertEquals("SUCCESS", ApiAction.collectRenderings(suit.title, suit.smallImg, 2, suit.width, suit.height, suit.id).code);
        // Both singles are collected with type 1 and keyed by their watermark image field, whereas
        // the set above used type 2 and its id, so each type forms its own category.
        for (int i = 0; i < 2; i++) {
            SingleImageInfo.ImageInfo s = singles.get(i);
            assertEquals("SUCCESS", ApiAction.collectRenderings(s.title, s.smallImg, 1, s.width, s.height, s.imgWater).code);
        }

        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_faver).performClick();
        ActivityController<MyCollectActivity> mine = MineSteps.open(main, MyCollectActivity.class);
        final RecyclerView categories = (RecyclerView) mine.get().findViewById(R.id.activity_recycler_view);
        // Two categories, one per collected type; the short idle afterwards lets the rows bind
        // before their texts are read.
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 2));
        AppHost.idle(50);
        assertTrue(AppHost.texts(mine.get()).contains("单图 ( 2 )"));
        assertTrue(AppHost.texts(mine.get()).contains("套图 ( 1 )"));

        // the sets: one set in the grid, its pages swiped
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 of the category list is the sets category, the one counted "( 1 )" above.
        ActivityController<CollectDetailActivity> grid = MineSteps.open(mine.get(), CollectDetailActivity.class);
        final RecyclerView pictures = (RecyclerView) grid.get().findViewById(R.id.fragment_recycler_view);
        assertTrue(AppHost.waitFor(() -> pictures.getAdapter().getItemCount() == 1));
        AppHost.idle(50);
        assertTrue(AppHost.texts(grid.get()).contains(suit.title));
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<ShowCollectRenderingsActivity> viewer = MineSteps.open(grid.get(), ShowCollectRenderingsActivity.class);
        // The overscroll wrapper holds the real ViewPager, which carries the adapter and the
        // current item.
        ViewPager pager = ((OverscrollViewPager) viewer.get().findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
        TextView index = (TextView) viewer.get().findViewById(R.id.activity_show_renderings_bottom_index_tv);
        // The viewer shows one page for each detail entry of the collected set, and its index text
        // starts at "1/N".
        int pages = suit.detailList.size();
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals("1/" + pages, index.getText().toString());
        // Moving to item 1 and idling lets the page-change update the index text, for example from
        // "1/3" to "2/3" for a three-page set.
        pager.setCurrentItem(1);
        AppHost.idle(500);
        assertEquals("2/" + pages, index.getText().toString());
        // Both the viewer and the grid are closed, so the category list is in front again for the
        // singles.
        MineSteps.back(viewer);
        MineSteps.back(grid);

        // the singles: newest first, the picture tapped is the one shown
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid = MineSteps.open(mine.get(), CollectDetailActivity.class);
        final RecyclerView singlesGrid = (RecyclerView) grid.get().findViewById(R.id.fragment_recycler_view);
        assertTrue(AppHost.waitFor(() -> singlesGrid.getAdapter().getItemCount() == 2));
        AppHost.idle(50);
        // The grid lists newest first, so position 1 holds the first single collected,
        // singles.get(0); the viewer must open on item 1, read "2/2" and show that picture's
        // title.
        singlesGrid.findViewHolderForAdapterPosition(1).itemView.performClick();
        viewer = MineSteps.open(grid.get(), ShowCollectRenderingsActivity.class);
        pager = ((OverscrollViewPager) viewer.get().findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.get().findViewById(R.id.activity_show_renderings_bottom_index_tv)).getText().toString());
        assertEquals(singles.get(0).title, ((TextView) viewer.get().findViewById(R.id.activity_show_renderings_bottom__info_tv)).getText().toString());
    }

    /**
     * One account's favourites are loaded into both lists, then a second account with none pulls
     * to refresh, and both lists must empty and show their empty views.
     */
    @Test
    public void favouritesGoneFromTheServerLeaveBothListsEmptyOnPull() throws Exception {
        MineSteps.newUser("小郑");
        SingleImageInfo.ImageInfo s = ApiAction.getSingeImage(0, 20, new String[]{"0", "0", "0", "0"}).data.get(0);
        assertEquals("SUCCESS", ApiAction.collectRenderings(s.title, s.smallImg, 1, s.width, s.height, s.imgWater).code);
        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_faver).performClick();
        ActivityController<MyCollectActivity> mine = MineSteps.open(main, MyCollectActivity.class);
        final RecyclerView categories = (RecyclerView) mine.get().findViewById(R.id.activity_recycler_view);
        // One category, since only a single picture was collected.
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 1));
        AppHost.idle(50);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<CollectDetailActivity> grid = MineSteps.open(mine.get(), CollectDetailActivity.class);
        final RecyclerView pictures = (RecyclerView) grid.get().findViewById(R.id.fragment_recycler_view);
        assertTrue(AppHost.waitFor(() -> pictures.getAdapter().getItemCount() == 1));

        // another account, with no favourites, pulls both lists: the old rows go, the empty views show
        MineSteps.newUser("小吴");
        // Lets time pass between switching accounts and pulling the list.
        MineSteps.timePasses();
        // Pulls the picture grid's refresh layout; the reload runs as the new account, which has
        // no favourites.
        MineSteps.pull(grid.get().findViewById(R.id.fragment_recycler_ptr));
        assertTrue(AppHost.waitFor(() -> pictures.getAdapter().getItemCount() == 0));
        // The grid's empty view shows the no-data-try-reload string once its rows are gone.
        assertTrue(AppHost.texts(grid.get()).contains(grid.get().getString(R.string.not_data_try_to_reload)));
        MineSteps.back(grid);
        // After the grid closes, the category list is pulled as well and must also end up empty,
        // with its own empty text.
        MineSteps.pull(mine.get().findViewById(R.id.activity_recycler_ptr));
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 0));
        assertTrue(AppHost.texts(mine.get()).contains("暂无收藏"));
    }

    @Test
    public void loadingDialogsShowAndHideWhenAWorkerAsks() throws Exception {
        // The cast holds because mineTab returns the main activity with the Mine tab shown.
        final MainActivity main = (MainActivity) MineSteps.mineTab();
        // The Mine tab fragment is looked up by the third tag in the tab tag array.
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.getResources().getStringArray(R.array.tab_fragment_tag)[2]);
        // Looked up by reflection and made accessible, so the fragment's own loading dialog can be
        // shown whatever the method's visibility.
        final Method show = ABaseFragment.class.getDeclaredMethod("showLoadingDialog", String.class);
        show.setAccessible(true);
        // Both calls run off the main thread; each lambda yields null (invoke on a void method
        // also returns null), so assertNull fails if onWorker hands back anything else.
        assertNull(MineSteps.onWorker(() -> { main.showLoadingDialog("正在加载..."); return null; }));
        assertNull(MineSteps.onWorker(() -> show.invoke(tab, "正在加载...")));
        // Two separate loading dialogs are now showing, one owned by the activity and one by the
        // fragment.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog && d.isShowing()).count());
        assertNull(MineSteps.onWorker(() -> { main.dismissLoadingDialog(); return null; }));
        // Dismissing the activity's dialog leaves only the fragment's one showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog && d.isShowing()).count());
    }

    /** Picks a gallery photo for a slot and answers the crop with a real small image. */
    private static void addPhoto(ReviewsActivity reviews, int slot, Bitmap image) {
        // Tapping a photo slot opens a chooser dialog; its photos entry starts a gallery pick for
        // a result.
        reviews.findViewById(slot).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.dialog_ll_photos).performClick();
        ShadowActivity shadow = shadowOf(reviews);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The slot's view id is appended to the content URI, so each slot answers with a different
        // image URI.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + slot)));
        // Once the pick result arrives, the activity starts a crop on the chosen image and waits
        // for its result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 150 by 150 copy of the given bitmap in the "data" extra, as
        // the crop activity would.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(image, 150, 150, true)));
    }

    /**
     * Walks the record list's message-button views and returns the first whose tag is the record
     * for the given captain uid; views with no tag are skipped, and null comes back when none
     * matches.
     */
    private static View reviewButton(Activity records, String captainUid) {
        for (View v : MineSteps.all(records.findViewById(R.id.activity_rcord_expandable_listview), R.id.item_rcord_message)) {
            Object record = v.getTag();
            // Any tag that is present is taken to be an AppointmentRcord, so another tag type
            // would fail this cast.
            if (record != null && captainUid.equals(((AppointmentRcordInfo.AppointmentRcord) record).uid)) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void appointmentsListBothGroupsAndAReviewWithStarsTextAndPhotosLowersTheCount() throws Exception {
        final UserInfo.User me = MineSteps.newUser("小王");
        // One booking names a captain and one names none, which gives the two groups the list must
        // show.
        MineSteps.book("sf1001");
        MineSteps.book(null);

        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_appointment).performClick();
        final Activity records = AppHost.follow(main);
        final ExpandableListView list = (ExpandableListView) records.findViewById(R.id.activity_rcord_expandable_listview);
        // The record list loads asynchronously; both groups must be present before texts are read.
        assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2));
        AppHost.idle(50);
        List<String> texts = AppHost.texts(records);
        assertTrue(texts.contains("找他装修"));
        assertTrue(texts.contains("平台推荐"));
        assertTrue(texts.contains("郑伟师傅"));

        // The review button of the booking made with captain sf1001 opens the review screen for
        // that captain.
        reviewButton(records, "sf1001").performClick();
        ReviewsActivity reviews = (ReviewsActivity) AppHost.follow(records);
        assertTrue(AppHost.texts(reviews).contains("郑伟队长"));
        ((RatingBar) reviews.findViewById(R.id.activity_reviews_constructio_ratingbar)).setRating(3);
        ((RatingBar) reviews.findViewById(R.id.activity_reviews_responsibility_ratingbar)).setRating(4);
        ((RatingBar) reviews.findViewById(R.id.activity_reviews_work_punctuality_ratingbar)).setRating(2);
        ((EditText) reviews.findViewById(R.id.activity_reviews_input_et)).setText("水电走线很规整，准时开工。");
        // Filling a slot reveals the next slot's frame: the first photo shows the second frame and
        // the second shows the third.
        addPhoto(reviews, R.id.activity_reviews_photo_iv1, MineSteps.photo(1));
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.activity_reviews_photo_fl2).getVisibility());
        addPhoto(reviews, R.id.activity_reviews_photo_iv2, MineSteps.photo(2));
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.activity_reviews_photo_fl3).getVisibility());
        addPhoto(reviews, R.id.activity_reviews_photo_iv3, MineSteps.photo(3));
        MineSteps.drain(reviews);

        // Submitting sends the stars, text and three photos; the success screen appears only after
        // the server answers, hence the wait below.
        reviews.findViewById(R.id.activity_reviews_define_btn).performClick();
        final Intent[] started = new Intent[1];
        // The success screen is read from the records activity's started intents, not from the
        // review screen's, and waitFor polls until one appears.
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(records).getNextStartedActivity()) != null));
        assertEquals(ReviewsSuccessActivity.class.getName(), started[0].getComponent().getClassName());
        Activity done = AppHost.start(ReviewsSuccessActivity.class, started[0]);
        assertTrue(AppHost.texts(done).contains("感谢您对郑伟的评价！"));
        // The review screen finishes itself once the review is accepted.
        assertTrue(reviews.isFinishing());

        // Scans every stored comment and keeps the last one written by this account.
        Api.M review = null;
        for (Api.M c : api().comments()) {
            if (me.uid.equals(c.s("author"))) {
                review = c;
            }
        }
        assertNotNull(review);
        assertEquals("sf1001", review.s("uid"));
        assertEquals("水电走线很规整，准时开工。", review.s("comment"));
        // Stars map to fields this way: construction 3 becomes serveStar, responsibility 4 becomes
        // linkStar and punctuality 2 becomes timeStar.
        assertEquals("3", review.s("serveStar"));
        assertEquals("4", review.s("linkStar"));
        assertEquals("2", review.s("timeStar"));
        // Photo paths are joined by "|"; split takes a regex, so the bar is escaped, and three
        // paths must come back.
        String[] photos = review.s("buildImgs").split("\\|");
        assertEquals(3, photos.length);
        // The first photo is fetched back from the server, and its first two bytes must match a
        // fixed pair.
        byte[] stored = MineSteps.fetch(photos[0]);
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        // the record's remaining reviews went down: two follow-ups are left
        AppHost.idle(50);
        // Opening the same record again now shows the follow-up review, whose text counts two
        // chances left.
        reviewButton(records, "sf1001").performClick();
        Activity again = AppHost.follow(records);
        assertTrue(AppHost.texts(again).contains("您还有两次追评机会"));
        String left = null;
        // The server's order for this account and captain must have its dptimes field lowered to
        // "2".
        for (Api.M o : api().orders()) {
            if (me.uid.equals(o.s("user")) && "sf1001".equals(o.s("captain"))) {
                left = o.s("dptimes");
            }
        }
        assertEquals("2", left);
    }

    /**
     * Opens the coupons row and the captain-entry page's two entries, then checks each web
     * screen's title text and the URL its web view loaded.
     */
    @Test
    public void captainOnboardingPagesAndTheCouponsPageOpenWithTheirTitles() throws Exception {
        UserInfo.User me = MineSteps.newUser("小赵");
        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);

        main.findViewById(R.id.fragment_mine_coupons).performClick();
        Activity coupons = AppHost.follow(main);
        assertFalse(coupons.isFinishing());
        assertEquals("我的优惠券", ((TextView) coupons.findViewById(R.id.activity_webview_title).findViewById(R.id.title)).getText().toString());
        // The coupons URL carries this account's session id followed by a deviceId parameter and
        // is loaded over https.
        assertTrue(loaded(coupons).contains("selMycouPon.action?sid=" + me.sid + "&deviceId="));
        assertTrue(loaded(coupons).startsWith("https://"));

        main.findViewById(R.id.fragment_mine_settled).performClick();
        Activity enter = AppHost.follow(main);
        // The recommend entry opens a RecWebActivity whose URL carries the account's uid.
        enter.findViewById(R.id.enter_want_recommend).performClick();
        Activity recommend = AppHost.follow(enter);
        assertTrue(recommend instanceof RecWebActivity);
        View title = recommend.findViewById(R.id.activity_webview_title);
        assertEquals("我要推荐", ((TextView) title.findViewById(R.id.title)).getText().toString());
        assertEquals("http://203.0.113.10:7085/selRecommendList!selRecommendList.action?uid=" + me.uid, loaded(recommend));
        // its add icon opens the page for recommending a captain
        title.findViewById(R.id.title_right_iv).performClick();
        // The add icon reloads the same web view with another page for this uid, so the check
        // reads the new last URL.
        assertEquals("http://203.0.113.10:7085/recShow!recShow.action?uid=" + me.uid, loaded(recommend));

        enter.findViewById(R.id.enter_want_enter).performClick();
        Activity settle = AppHost.follow(enter);
        assertEquals("我要入驻", ((TextView) settle.findViewById(R.id.activity_webview_title).findViewById(R.id.title)).getText().toString());
        // The settle-in entry opens a web screen titled for settling in, with its own page for
        // this uid.
        assertEquals("http://203.0.113.10:7085/downLoad!downLoad.action?uid=" + me.uid, loaded(settle));
    }

    /**
     * The web view is the first child of the screen's container frame; the Robolectric shadow
     * reports the last URL passed to it.
     */
    private static String loaded(Activity web) {
        WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.activity_web_view_container)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void inviteSharesMyCodeAndListsTheFriendsWhoJoinedWithIt() throws Exception {
        // Registers an account with no invite code and returns its mobile number, which is used to
        // look the account up on the server.
        String mobile = MineSteps.register("老周", null);
        // The inviter's own code is read from the server, used to register the second account and
        // later to check the share.
        final String code = api().user(mobile).s("myInvicode");
        MineSteps.register("小吴", code);
        // Logs the first account back in, so the invite screen and its friends list belong to the
        // inviter.
        MineSteps.login(mobile);

        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_invitation).performClick();
        Activity invite = AppHost.follow(main);
        invite.findViewById(R.id.layout_share_weichat_friend).performClick();
        // The share call is seen only through the log it writes, so waitFor polls the logs until
        // an entry names the platform and the code.
        assertTrue(AppHost.waitFor(() -> shared("Wechat", code)));

        ((TextView) invite.findViewById(R.id.title_bar).findViewById(R.id.title_right_tv)).performClick();
        final Activity friends = AppHost.follow(invite);
        assertTrue(friends instanceof InviteListActivity);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(friends).contains("小吴")));
    }

    /**
     * True when any log entry under the share tag starts with "shared to <platform>:" and contains
     * "code=<code>"; false when there is none.
     */
    private static boolean shared(String platform, String code) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            if (item.msg.startsWith("shared to " + platform + ":") && item.msg.contains(code) && item.msg.contains("code=" + code)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackCountsItsCharactersAndReachesTheServerWithTheContact() throws Exception {
        Activity main = MineSteps.mineTab();
        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_feedback).performClick();
        Activity feedback = AppHost.follow(main);
        // nanoTime makes the content unique, so the later server lookup finds this test's feedback
        // even when other feedback is already stored.
        String content = "希望能按小区筛选工长 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(content);
        // The counter shows the text length over a 200 limit; for example, a 25-character text
        // reads "25/200".
        assertEquals(content.length() + "/200", ((TextView) feedback.findViewById(R.id.feedback_input_count)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedback_user_phone)).setText("13912345678");
        feedback.findViewById(R.id.feedback_sent_btn).performClick();
        // A success toast confirms the post; the stored feedback is then looked up by its exact
        // content.
        assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("反馈成功")));
        Api.M stored = null;
        for (Api.M f : api().feedback()) {
            if (content.equals(f.s("content"))) {
                stored = f;
            }
        }
        assertNotNull(stored);
        // The contact number entered in the form is stored under the "email" field.
        assertEquals("13912345678", stored.s("email"));
    }

    /**
     * Builds a push message with builder id 1 and the custom value "open_messages", which a click
     * later shows as a toast; the text is the title plus a fixed suffix.
     */
    private static UMessage push(String title) {
        UMessage msg = new UMessage();
        msg.builder_id = 1;
        msg.title = title;
        msg.text = title + "，请查看消息";
        msg.custom = "open_messages";
        return msg;
    }

    @Test
    public void settingsShowAndClearTheCacheFollowANewVersionAndTurnPushOffAndOn() throws Exception {
        // Cleared first so the main screen's check finds the newer version and shows its tip icon.
        MineSteps.noVersionKnown();
        final Activity main = MineSteps.mineTab();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.activity_mine_vsersion_tip_iv).getVisibility() == View.VISIBLE));
        // Cleared again after the tip shows, so the settings row opens reading "the latest
        // version" until checkVersion runs below.
        MineSteps.noVersionKnown();
        File cache = new File(SystemUtility.getAppCachePath());
        // Writes 4096 zero bytes into the cache folder, so the cache size row has something to
        // report and clearing it has a file to delete.
        FileOutputStream out = new FileOutputStream(new File(cache, "crash-old.log"));
        out.write(new byte[4096]);
        out.close();

        MineSteps.drain(main);
        main.findViewById(R.id.fragment_mine_set).performClick();
        final Activity settings = AppHost.follow(main);
        final TextView cacheTv = (TextView) settings.findViewById(R.id.activity_setting__cache_tv);
        assertTrue(FileUtils.getFolderSize(cache) >= 4096);
        // The size text must be a number with an optional space and unit, such as "4.0KB" or "4
        // KB".
        assertTrue(cacheTv.getText().toString().matches("[\\d.,]+ ?[kKM]?B"));
        settings.findViewById(R.id.activity_setting_clear_cache).performClick();
        // Clearing runs asynchronously; the row reads the no-cache string once done, and the file
        // written above must be gone.
        assertTrue(AppHost.waitFor(() -> settings.getString(R.string.no_cache).equals(cacheTv.getText().toString())));
        assertFalse(new File(cache, "crash-old.log").exists());

        // a version check that finds a newer version while the screen is open updates the row
        final TextView versionTv = (TextView) settings.findViewById(R.id.activity_setting_vsersion_tip_tv);
        assertEquals(settings.getString(R.string.the_latest_version), versionTv.getText().toString());
        // Run with the settings screen as context; finding the newer version sets the row to
        // "v1.1", shows its tip icon and raises a dialog.
        VersionManager.getInstance().checkVersion(settings);
        assertTrue(AppHost.waitFor(() -> "v1.1".equals(versionTv.getText().toString())));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.activity_setting_vsersion_tip_iv).getVisibility());
        // That dialog is dismissed, so a tap on the check-version row must raise a new one that is
        // showing.
        Dialog found = ShadowDialog.getLatestDialog();
        found.dismiss();
        settings.findViewById(R.id.activity_setting_check_version).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != found && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // push off: a message is dropped; on again: it is shown
        CheckBox pushBox = (CheckBox) settings.findViewById(R.id.activity_setting__message_cb);
        assertTrue(pushBox.isChecked());
        // Notification count before any push, compared after each delivery.
        int before = MineSteps.notifications();
        // Tapping the row toggles the checkbox and stores the push setting as false in shared
        // preferences.
        settings.findViewById(R.id.activity_setting_message_tip).performClick();
        assertFalse(pushBox.isChecked());
        assertEquals(false, SPUtil.get(SettingActivity.IS_ABLE_PUSH, true));
        // With push off the message is dropped and the count stays the same; after a second tap
        // turns push back on, the same message adds one notification.
        PushAgent.getInstance(settings).deliver(push("装修节活动"));
        assertEquals(before, MineSteps.notifications());
        settings.findViewById(R.id.activity_setting_message_tip).performClick();
        assertTrue(pushBox.isChecked());
        PushAgent.getInstance(settings).deliver(push("装修节活动"));
        assertEquals(before + 1, MineSteps.notifications());
    }

    @Test
    public void messagesListUnreadInBlackAndAMessageOpensReadAndTurnsGrey() throws Exception {
        MineSteps.newUser("小钱");
        // The number of messages the new account has on the server, which the list must show in
        // full.
        final int all = ApiAction.getSystemMessageList(20, 0).data.size();
        final Activity main = MineSteps.mineTab();
        assertTrue(AppHost.waitFor(() -> MineSteps.dot(main).getVisibility() == View.VISIBLE));
        MineSteps.drain(main);
        MineSteps.titleLeft(main.findViewById(R.id.fragment_mine_title_bar)).performClick();
        final Activity messages = AppHost.follow(main);
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.activity_recycler_view);
        // The list loads asynchronously, so waitFor polls until every message is shown; the idle
        // then lets the rows bind.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == all));
        AppHost.idle(50);
        // newest first: the welcome to this account
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView title = (TextView) row.findViewById(R.id.item_message_content_tv);
        // The newest message comes first: the registration welcome to this account, unread and
        // therefore black.
        assertEquals("注册成功", title.getText().toString());
        int black = messages.getResources().getColor(R.color.black);
        assertEquals(black, title.getCurrentTextColor());

        // Opening an unread message passes isread 0 in the intent, and the detail screen marks it
        // read on the server.
        row.performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("isread", -1));
        final Activity detail = AppHost.start(MessageDetailActivity.class, open);
        final TextView content = (TextView) detail.findViewById(R.id.activity_message_detail_content_tv);
        // The detail text loads from the server and begins with a welcome addressed to the
        // account's nickname.
        assertTrue(AppHost.waitFor(() -> content.getText().toString().startsWith("欢迎您，小钱！")));
        AppHost.idle(50);
        // After the idle, the opened row turns to the hint colour while row 1, still unread, stays
        // black.
        assertEquals(messages.getResources().getColor(R.color.hint_text_color),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_message_content_tv)).getCurrentTextColor());
        assertEquals(black, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_message_content_tv)).getCurrentTextColor());
        // the server holds it read
        assertEquals(1, ApiAction.getSystemMessageList(20, 0).data.get(0).isRead);
        // The unread count comes back as a string and is now one lower; for example, with 3
        // messages it reads "2".
        assertEquals(String.valueOf(all - 1), ApiAction.getNoReadMessageCount().data);
    }

    @Test
    public void aPushMessageRaisesANotificationAndTheDotAndItsTapOpensTheMessages() throws Exception {
        MineSteps.newUser("小孙");
        final List<SystemMessageInfo.SystemMessage> mine = ApiAction.getSystemMessageList(20, 0).data;
        // Fetching each message's detail marks it read, so the account starts with nothing unread
        // and the dot hidden.
        for (SystemMessageInfo.SystemMessage m : mine) {
            ApiAction.getMessageDetail(m.id, m.isRead);
        }
        final Activity main = MineSteps.mineTab();
        // waitFor polls until the unread check has run, so the hidden dot below reflects the
        // server's answer rather than the check not having run yet.
        assertTrue(AppHost.waitFor(() -> MineSteps.unreadChecked(main)));
        assertTrue(MineSteps.dot(main).getVisibility() != View.VISIBLE);
        int before = MineSteps.notifications();

        UMessage msg = push("您的预约有新进展");
        PushAgent.getInstance(main).deliver(msg);
        // The dot shows and one notification is added as soon as the push is delivered.
        assertEquals(View.VISIBLE, MineSteps.dot(main).getVisibility());
        assertEquals(before + 1, MineSteps.notifications());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is the last in the list; it uses a custom content view and its
        // tap intent targets the messages screen.
        Notification shown = all.get(all.size() - 1);
        assertNotNull(shown.contentView);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SystemMessageActivity.class.getName(), tap.getComponent().getClassName());

        MineSteps.drain(main);
        // Clicking the push shows its custom value as a toast and starts the messages screen.
        PushAgent.getInstance(main).clickNotification(msg);
        assertEquals("open_messages", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), opened.getComponent().getClassName());
        // Started from the application context rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final Activity messages = AppHost.start(SystemMessageActivity.class, opened);
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.activity_recycler_view);
        // The push adds no message on the server, so the list must show exactly the messages
        // fetched at the start.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == mine.size()));
    }
}
