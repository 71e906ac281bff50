/*
 * Robolectric tests that run the captain area's features from the screens a user reaches them by,
 * against the AppHost test server: the profile with its latest comments and share sheet, the team
 * list and booking from it, the staged comment tabs, useful marks, replies, full-screen photos,
 * the booking form and its cached type lists, and choosing the working city. Most tests open a
 * profile through CaptainHelp.profile, follow each started intent with CaptainHelp.follow, and
 * compare what lists show with the server's state read through CaptainHelp or the server's stored
 * orders and comments. The static helpers tabList, choose, form, ordersOf and clearCity are shared
 * with CaptainRulesTest.
 */
package com.fenremex.master.captain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.CacheManager;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.CommentList;
import com.fenremex.master.model.entity.DecorateTypeInfo;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.model.entity.Member;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.ACache;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.captain.CommentDetailsActivity;
import com.fenremex.master.ui.activitys.captain.CommentListActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.captain.DecorateStyleActivity;
import com.fenremex.master.ui.activitys.captain.GuessLikeActivity;
import com.fenremex.master.ui.activitys.captain.ImageFullScreenActivity;
import com.fenremex.master.ui.activitys.captain.MemberActivity;
import com.fenremex.master.ui.activitys.city.CityLocationActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainFragment;
import com.fenremex.master.ui.view.CommentNavBar;
import com.fenremex.master.ui.view.SlideBar;
import com.fenremex.master.ui.widget.NumWheel;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.BaseDialog;
import com.fenremex.master.ui.widget.dialog.ShareDialog;
import com.litesuits.android.async.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The captain area's jobs, each run from its screen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CaptainTest {

    /**
     * The same reset as CaptainRulesTest.setUp, run before each test: server touched, stale
     * animations dropped, Constants.appIsRunning set to false.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.server();
        CaptainHelp.dropStaleAnimations();
        Constants.appIsRunning = false;
    }

    /**
     * Counts the comments the server stores whose uid field equals the captain's uid; the server's
     * list is copied before the loop, as ordersOf does.
     */
    private static int commentsOnServer(String uid) throws Exception {
        int n = 0;
        for (Api.M c : new ArrayList<Api.M>(AppHost.server().api().comments())) {
            if (uid.equals(c.s("uid"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Checks the profile of sf1001: the texts include his register name and the server's comment
     * total with its unit, the list holds the five latest comments in server order, the footer
     * offers all comments, and sharing to WeChat friends logs his page URL and closes the sheet.
     */
    @Test
    public void profileShowsTheCaptainWithHisLatestCommentsAndShares() throws Exception {
        MasterInfo info = CaptainHelp.captain("深圳", "sf1001");
        CaptainDetailActivity a = CaptainHelp.profile(info);

        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains(info.getRegister()));
        // The count label must match the number the server stores for this uid; for example 12
        // stored comments must give the text "12条".
        assertTrue(texts.toString(), texts.contains(commentsOnServer("sf1001") + "条"));
        ListView lv = (ListView) a.findViewById(R.id.captain_details_lv);
        List<Comment> latest = CaptainHelp.comments("sf1001", null).getCommentList();
        // Exactly five data rows; inner unwraps the header adapter so header views aren't counted.
        assertEquals(5, CaptainHelp.inner(lv).getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(latest.get(i).getId(), ((Comment) CaptainHelp.inner(lv).getItem(i)).getId());
        }
        TextView firstText = (TextView) CaptainHelp.row(lv, 0).findViewById(R.id.comment_content);
        assertEquals(latest.get(0).getComment(), firstText.getText().toString());
        // five comments or more: the footer offers all of them
        View footer = (View) CaptainHelp.field(a, "footerView");
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("查看全部点评", ((TextView) footer.findViewById(R.id.footer_text)).getText().toString());

        // the share sheet hands the captain's page to ShareSDK
        ShadowLog.clear();
        ((TitleBarLayout) a.findViewById(R.id.title_bar)).getRightImageView().performClick();
        AppHost.idle(50);
        // The share sheet is a fragment found by its tag "Share"; after the share it must no
        // longer be found.
        ShareDialog sheet = (ShareDialog) a.getSupportFragmentManager().findFragmentByTag("Share");
        assertNotNull(sheet);
        sheet.getView().findViewById(R.id.layout_share_weichat_friend).performClick();
        // Sharing finishes in the background, so the test polls the log until a OnekeyShare
        // message names both the platform and the captain's page.
        assertTrue(AppHost.waitFor(() -> shared("Wechat", "http://m.decor-app.example/shifu/sf1001/")));
        AppHost.idle(50);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Share"));
    }

    /**
     * True when one OnekeyShare log message contains both "shared to " followed by the platform
     * and the URL; the two must appear in the same message, not in separate ones.
     */
    private static boolean shared(String platform, String url) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            if (item.msg.contains("shared to " + platform) && item.msg.contains(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens sf1001's team from his profile, checks members are grouped by department with empty
     * departments kept as placeholder rows, then books from the team screen: the single order
     * names sf1001 and has kind "zx".
     */
    @Test
    public void teamIsGroupedByDepartmentAndBooksItsCaptain() throws Exception {
        UserInfo user = CaptainHelp.login("看团队");
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", "sf1001"));
        View team = a.findViewById(R.id.info_team_menber_show);
        assertTrue(team.isShown());
        team.performClick();
        MemberActivity m = CaptainHelp.follow(a, MemberActivity.class);
        final ListView lv = (ListView) m.findViewById(R.id.member_listView);
        // The team loads in the background; the test waits for any row, then idles so the rows are
        // laid out.
        assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() > 0));
        AppHost.idle(50);

        // seed team of 1001: 水电 3, 木工 2, 油漆 2; 泥工, 拆除 and 搬运 without members
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Member member = (Member) lv.getAdapter().getItem(i);
            // One string per row: the department and a colon only where isShowNode marks the first
            // row of a group, then the member's name, or "-" when the department has no members,
            // so a group of three gives one prefixed entry followed by two bare names.
            rows.add((member.isShowNode() ? member.getNode() + ":" : "") + (member.getMemberCount() > 0 ? member.getName() : "-"));
        }
        assertEquals("[水电:杜洪涛, 杨长青, 许海军, 泥工:-, 木工:吕建华, 张春雷, 油漆:于玉林, 任伟, 拆除:-, 搬运:-]", rows.toString());

        // Row 0 is the first member of the first group; row 3 is the first department without
        // members, whose row shows no_menber and hides the member content.
        View first = CaptainHelp.row(lv, 0);
        assertEquals("水电", ((TextView) first.findViewById(R.id.member_node_name)).getText().toString());
        assertEquals("杜洪涛", ((TextView) first.findViewById(R.id.member_username)).getText().toString());
        View empty = CaptainHelp.row(lv, 3);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_menber).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.member_content_layout).getVisibility());

        // "find him" here sends the captain's member id as the uid; the order is still his
        m.findViewById(R.id.find_decorate_btn).performClick();
        DecorateActivity d = form(m);
        choose(d, R.id.item_style, 0);
        choose(d, R.id.item_house, 0);
        d.findViewById(R.id.btn_submit).performClick();
        // The order appears asynchronously, so the test polls ordersOf instead of checking right
        // after the click.
        assertTrue(AppHost.waitFor(() -> ordersOf(user.data.uid).size() == 1));
        assertEquals("sf1001", ordersOf(user.data.uid).get(0).s("captain"));
        assertEquals("zx", ordersOf(user.data.uid).get(0).s("kind"));
    }

    /**
     * Creates MemberActivity for sf1001 and destroys it at once, before its load can deliver; once
     * the AsyncTask held in the private task field reports FINISHED, the list must still be empty,
     * so an answer arriving after destroy is not shown.
     */
    @Test
    public void leavingTheTeamBeforeItLoadsDropsTheAnswer() throws Exception {
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("uid", "sf1001")).create();
        c.destroy();
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) CaptainHelp.field(c.get(), "task");
        assertTrue(AppHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(0, ((ListView) c.get().findViewById(R.id.member_listView)).getAdapter().getCount());
    }

    /** Opens all comments from a profile and waits for the first tab's list. */
    private static CommentListActivity allComments(String uid) throws Exception {
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", uid));
        a.findViewById(R.id.bar_right_layout).performClick();
        final CommentListActivity c = CaptainHelp.follow(a, CommentListActivity.class);
        // This count is the raw adapter's, header views included, unlike openComments in
        // CaptainRulesTest which counts data rows through inner.
        assertTrue(AppHost.waitFor(() -> tabList(c, 0) != null && tabList(c, 0).getAdapter().getCount() > 2));
        AppHost.idle(50);
        return c;
    }

    /**
     * Finds the ViewPager page whose fragment arguments hold this position and whose view exists,
     * then its ListView with id scroll; returns null while that page is not yet created, which the
     * callers' waitFor loops depend on.
     */
    static ListView tabList(CommentListActivity c, int tab) {
        Fragment f = CaptainHelp.page(c, tab);
        return f == null ? null : (ListView) f.getView().findViewById(R.id.scroll);
    }

    /**
     * Comment ids in adapter order with header views skipped, so they compare directly with ids of
     * a server reply.
     */
    static List<String> ids(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < CaptainHelp.inner(lv).getCount(); i++) {
            out.add(((Comment) CaptainHelp.inner(lv).getItem(i)).getId());
        }
        return out;
    }

    /**
     * Ids of a server reply in the server's order; used to check a tab lists exactly the comments
     * the server returns for its node.
     */
    static List<String> ids(CommentList list) {
        List<String> out = new ArrayList<String>();
        for (Comment c : list.getCommentList()) {
            out.add(c.getId());
        }
        return out;
    }

    /**
     * Checks sf1001's full comment list: header ratings match the server within half a star, tab 0
     * equals node "0", scrolling folds the header up, the wheel's percentage is vertically
     * centred, and the nav bar has seven tabs whose third loads node "2" under its stage title.
     */
    @Test
    public void allCommentsComeInSevenStageTabsUnderTheScoreHeader() throws Exception {
        final CommentListActivity c = allComments("sf1001");
        CommentList all = CaptainHelp.comments("sf1001", "0");
        assertTrue(AppHost.texts(c).contains("郑伟队长"));
        AppHost.idle(600);
        // The star values arrive as strings and the bars may round them, so a 0.5 tolerance is
        // allowed.
        assertEquals(Float.valueOf(all.getLinkStar()), ((RatingBar) c.findViewById(R.id.comment_header_sg_rb)).getRating(), 0.5f);
        assertEquals(Float.valueOf(all.getTimeStar()), ((RatingBar) c.findViewById(R.id.comment_header_ss_rb)).getRating(), 0.5f);
        assertEquals(ids(all), ids(tabList(c, 0)));
        // scrolling the list folds the score header up
        View header = c.findViewById(R.id.header);
        assertEquals(0f, header.getTranslationY(), 0.1f);
        // Scrolling the list by 120 px must move the header up, to a negative translationY.
        tabList(c, 0).scrollListBy(120);
        AppHost.idle(100);
        assertTrue(header.getTranslationY() < 0);
        // the score wheel's percentage is centred in the wheel
        NumWheel wheel = (NumWheel) c.findViewById(R.id.captain_detail_numWheelBar);
        // Draws the wheel into an offscreen bitmap so ShadowCanvas records its text; the last text
        // drawn is taken as the percentage.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        ShadowCanvas.TextHistoryEvent percent = shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1);
        Paint.FontMetricsInt metrics = percent.paint.getFontMetricsInt();
        // The text's vertical middle is its baseline y plus the mean of the font's top and bottom,
        // both measured from the baseline; it must lie within 1 px of half the wheel's height. For
        // a height of 200, top -30 and bottom 8, y must be about 111.
        assertEquals(wheel.getHeight() / 2f, percent.y + (metrics.top + metrics.bottom) / 2f, 1f);

        CommentNavBar nav = (CommentNavBar) c.findViewById(R.id.comment_nav);
        assertEquals(7, nav.getCount());
        ((ViewGroup) nav.findViewById(R.id.nav_layout)).getChildAt(2).performClick();
        AppHost.idle(100);
        // Tapping the nav bar's third child selects pager item 2.
        assertEquals(2, ((ViewPager) c.findViewById(R.id.pager)).getCurrentItem());
        final List<String> plumbing = ids(CaptainHelp.comments("sf1001", "2"));
        // Node "2" must be non-empty yet smaller than the whole list, which shows the tab really
        // filters by stage.
        assertTrue(plumbing.size() > 0 && plumbing.size() < all.getCommentList().size());
        assertTrue(AppHost.waitFor(() -> tabList(c, 2) != null && ids(tabList(c, 2)).equals(plumbing)));
        TextView stage = (TextView) CaptainHelp.page(c, 2).getView().findViewById(R.id.comment_header_tv);
        assertEquals("水电点评", stage.getText().toString());
    }

    /**
     * Opens comments for the unknown uid "nobody"; once the network error text shows, a double tap
     * on the title and the go-top button must leave the activity running.
     */
    @Test
    public void goingToTheTopOfCommentsThatFailedToLoadDoesNothing() throws Exception {
        final CommentListActivity c = AppHost.start(CommentListActivity.class, new Intent().putExtra("id", "nobody").putExtra("name", "无"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(c).contains(c.getString(R.string.net_error_and_click_button_reload))));
        c.findViewById(R.id.title_bar).performClick();
        c.findViewById(R.id.title_bar).performClick(); // a double tap on the title
        c.findViewById(R.id.comment_go_top).performClick();
        assertFalse(c.isFinishing());
    }

    /**
     * Marks sf1002's first comment useful from the list: the row's Comment flips to "1", the
     * server's count rises by one and its flag is "1", and the button shows the new count.
     */
    @Test
    public void markingACommentUsefulCountsOnTheServer() throws Exception {
        final CommentListActivity c = allComments("sf1002");
        final ListView lv = tabList(c, 0);
        final Comment first = (Comment) CaptainHelp.inner(lv).getItem(0);
        // The server may leave usefulCount unset; null is read as 0, so the expected count after
        // the tap is 1.
        final int before = CaptainHelp.comment("sf1002", first.getId()).getUsefulCount() == null ? 0
                : Integer.parseInt(CaptainHelp.comment("sf1002", first.getId()).getUsefulCount());
        // The row must start unmarked, since a tap on a marked comment takes the mark back
        // instead.
        assertEquals("0", first.getUseful());

        CaptainHelp.row(lv, 0).findViewById(R.id.comment_useful_btn).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(first.getUseful())));
        AppHost.idle(50);
        Comment onServer = CaptainHelp.comment("sf1002", first.getId());
        assertEquals(String.valueOf(before + 1), onServer.getUsefulCount());
        assertEquals("1", onServer.getUseful());
        TextView useful = (TextView) CaptainHelp.row(lv, 0).findViewById(R.id.comment_useful_btn);
        assertEquals(String.valueOf(before + 1), useful.getText().toString());
    }

    /**
     * Logs in, opens comment "1" of sf1001, which has at least two replies, and checks the detail
     * list holds the comment plus its replies; a sent reply appears as the second row under the
     * user's name, raises the server's count, and the list behind reloads to the new count.
     */
    @Test
    public void aCommentShowsItsRepliesAndTakesOne() throws Exception {
        UserInfo user = CaptainHelp.login("回复者");
        final CommentListActivity c = allComments("sf1001");
        final ListView lv = tabList(c, 0);
        final int at = ids(lv).indexOf("1");
        final Comment one = CaptainHelp.comment("sf1001", "1");
        final int replies = Integer.parseInt(one.getCount());
        assertTrue(replies >= 2);

        CaptainHelp.row(lv, at).findViewById(R.id.comment_item).performClick();
        CommentDetailsActivity d = CaptainHelp.follow(c, CommentDetailsActivity.class);
        final ListView dl = (ListView) d.findViewById(R.id.listView);
        // The detail adapter holds the comment itself at position 0 and one row per reply after
        // it, hence 1 + replies rows.
        assertTrue(AppHost.waitFor(() -> dl.getAdapter().getCount() == 1 + replies));
        AppHost.idle(50);
        assertTrue(AppHost.texts(d).contains("谢谢您的认可！"));

        ((EditText) d.findViewById(R.id.comment_editText)).setText("请问什么时候开工？");
        d.findViewById(R.id.comment_sent_btn).performClick();
        assertTrue(AppHost.waitFor(() -> dl.getAdapter().getCount() == 2 + replies));
        // The new reply is placed at position 1, directly under the comment and ahead of the older
        // replies.
        Comment mine = (Comment) dl.getAdapter().getItem(1);
        assertEquals("请问什么时候开工？", mine.getContent());
        assertEquals(user.data.name, mine.getCreatorName());
        assertEquals(String.valueOf(replies + 1), CaptainHelp.comment("sf1001", "1").getCount());
        // the list the reply was made from reloads and shows the new count
        assertTrue(AppHost.waitFor(() -> String.valueOf(replies + 1).equals(
                ((Comment) CaptainHelp.inner(tabList(c, 0)).getItem(at)).getCount())));
    }

    /**
     * Finds the first comment with exactly two photos, opens the second one full screen at "2/2",
     * pages back to "1/2", and checks a single tap on the photo closes the viewer.
     */
    @Test
    public void aCommentsPhotosOpenFullScreen() throws Exception {
        final CommentListActivity c = allComments("sf1001");
        ListView lv = tabList(c, 0);
        int at = -1;
        for (int i = 0; i < CaptainHelp.inner(lv).getCount() && at < 0; i++) {
            String imgs = ((Comment) CaptainHelp.inner(lv).getItem(i)).getBuildImgs();
            // buildImgs holds the photo addresses joined by "|", so two parts means two photos.
            if (imgs != null && imgs.split("\\|").length == 2) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        ViewGroup photos = (ViewGroup) ((ViewGroup) CaptainHelp.row(lv, at).findViewById(R.id.comment_image_content)).getChildAt(0);
        // With two photos the slot at index 1 is shown and the one at index 2 is hidden; tapping
        // index 1 opens the viewer on pager item 1.
        assertTrue(photos.getChildAt(1).getVisibility() == View.VISIBLE && photos.getChildAt(2).getVisibility() == View.GONE);
        photos.getChildAt(1).performClick();

        ImageFullScreenActivity full = CaptainHelp.follow(c, ImageFullScreenActivity.class);
        AppHost.idle(300);
        ViewPager pager = (ViewPager) full.findViewById(R.id.viewpager);
        TextView indicator = (TextView) full.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", indicator.getText().toString());
        pager.setCurrentItem(0);
        AppHost.idle(300);
        assertEquals("1/2", indicator.getText().toString());

        View photo = pager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap; after a 500 ms idle the
        // viewer must be finishing.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        AppHost.idle(500);
        assertTrue(full.isFinishing());
    }

    /** Picks a row of the style or house-type chooser and hands the result back to the form. */
    static String choose(DecorateActivity d, int item, int row) {
        d.findViewById(item).performClick();
        // The chooser is started for a result; the shadow only records that start, so the test
        // builds DecorateStyleActivity itself from the recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        assertNotNull(asked);
        shadowOf(d).getNextStartedActivity(); // the same start, in the queue of all starts
        DecorateStyleActivity s = AppHost.start(DecorateStyleActivity.class, asked.intent);
        AppHost.idle(50);
        TextView choice = (TextView) CaptainHelp.row((ListView) s.findViewById(R.id.decorate_choice_listview), row)
                .findViewById(R.id.decorate_style_textView);
        choice.performClick();
        assertTrue(s.isFinishing());
        // Hands the chooser's result code and intent back to the form as the system would once the
        // chooser finishes; the chosen row's text is returned for later comparison with the form.
        shadowOf(d).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return choice.getText().toString();
    }

    /**
     * Follows the intent just started from the given activity, requires it to be DecorateActivity,
     * and waits until both type lists sit in its private data map, since choose and idOf need
     * them.
     */
    @SuppressWarnings("unchecked")
    static DecorateActivity form(Activity from) throws Exception {
        final DecorateActivity d = CaptainHelp.follow(from, DecorateActivity.class);
        assertTrue(AppHost.waitFor(() -> ((Map<Integer, DecorateTypeInfo>) CaptainHelp.field(d, "data")).size() == 2));
        return d;
    }

    /**
     * Looks up the id of the type with this display name in list kind; these tests use 1010 for
     * styles and 1011 for house types. Fails with the name when no type matches.
     */
    @SuppressWarnings("unchecked")
    static String idOf(DecorateActivity d, int kind, String name) throws Exception {
        for (DecorateTypeInfo.DecorateType t : ((Map<Integer, DecorateTypeInfo>) CaptainHelp.field(d, "data")).get(kind).getData()) {
            if (t.getName().equals(name)) {
                return t.getId();
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The server's orders whose user field equals uid, in stored order; the list is copied before
     * the loop.
     */
    static List<Api.M> ordersOf(String uid) throws Exception {
        List<Api.M> out = new ArrayList<Api.M>();
        for (Api.M o : new ArrayList<Api.M>(AppHost.server().api().orders())) {
            if (uid.equals(o.s("user"))) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Opens the form with no captain id and waits for both type lists, which also leaves the style
     * list in the external cache under DecorateType#1010.
     */
    private static void openForm() throws Exception {
        final DecorateActivity d = AppHost.start(DecorateActivity.class, new Intent());
        assertTrue(AppHost.waitFor(() -> ((Map<?, ?>) CaptainHelp.field(d, "data")).size() == 2));
    }

    /**
     * Rewrites the cached style list with a 5 s lifetime, opens the form again inside that window,
     * then waits until 5.5 s after the write: the entry must be gone, so reopening the form did
     * not renew its expiry.
     */
    @Test
    public void aCachedTypeListStillExpiresOnItsOwnTime() throws Exception {
        openForm();
        ACache cache = CacheManager.getInstance().mExternalACache;
        long put = System.currentTimeMillis();
        cache.put("DecorateType#1010", (DecorateTypeInfo) cache.getAsObject("DecorateType#1010"), 5);
        openForm(); // the form opened again within those 5 s
        // Sleeps only what remains of 5.5 s since the write; if the second open took 1.2 s it
        // sleeps 4.3 s, and it never sleeps a negative time.
        Thread.sleep(Math.max(0, put + 5500 - System.currentTimeMillis()));
        assertNull(cache.getAsObject("DecorateType#1010"));
    }

    /**
     * Books sf1003 from his profile with style row 1, house row 2 and area 89: the form closes
     * onto GuessLikeActivity, the server holds one order with those values, captain sf1003, tls
     * "1" and kind "zx", and the success page shows a non-empty grid and its tip.
     */
    @Test
    public void bookingACaptainFromHisProfileEndsOnTheSuccessPage() throws Exception {
        UserInfo user = CaptainHelp.login("找他装修");
        CaptainDetailActivity a = CaptainHelp.profile(CaptainHelp.captain("深圳", "sf1003"));
        a.findViewById(R.id.find_decorate_btn).performClick();
        final DecorateActivity d = form(a);

        String style = choose(d, R.id.item_style, 1);
        String house = choose(d, R.id.item_house, 2);
        assertEquals(style, ((TextView) d.findViewById(R.id.decorate_style)).getText().toString());
        assertEquals(house, ((TextView) d.findViewById(R.id.decorate_house)).getText().toString());
        ((EditText) d.findViewById(R.id.decorate_area)).setText("89");
        d.findViewById(R.id.btn_submit).performClick();

        GuessLikeActivity done = CaptainHelp.follow(d, GuessLikeActivity.class);
        assertTrue(d.isFinishing());
        List<Api.M> orders = ordersOf(user.data.uid);
        assertEquals(1, orders.size());
        Api.M order = orders.get(0);
        assertEquals("sf1003", order.s("captain"));
        assertEquals("1", order.s("tls"));
        assertEquals("zx", order.s("kind"));
        // Orders store type ids rather than names, so each chosen name is mapped back through the
        // form's loaded lists.
        assertEquals(idOf(d, 1010, style), order.s("style"));
        assertEquals(idOf(d, 1011, house), order.s("houseType"));
        assertEquals("89", order.s("areaVal"));

        AppHost.idle(50);
        RecyclerView grid = (RecyclerView) done.findViewById(R.id.fragment_recycler_view);
        assertTrue(grid.getAdapter().getItemCount() > 0);
        assertTrue(done.findViewById(R.id.title_tip).isShown());
    }

    /**
     * Books from the captain tab's title instead of a profile: the order gets kind "tj", area
     * value "0" since no area is typed, and the province and district of the cached location fix.
     */
    @Test
    public void wantToDecorateFromTheCaptainTabPlacesAGeneralBid() throws Exception {
        UserInfo user = CaptainHelp.login("我要装修");
        LocationControlManager.getInstance().setLastCity("深圳市");
        // a fix that an earlier run cached, read back at the start
        LocationControlManager.MyLocation fix = new LocationControlManager.MyLocation();
        fix.myLocation = new AMapLocation("lbs");
        fix.myLocation.setCountry("中国");
        fix.myLocation.setProvince("广东省");
        fix.myLocation.setDistrict("南山区");
        LocationControlManager.getInstance().setLastAMapLocation(fix);
        // init runs after the last city and location fix are set, so the manager starts with them
        // in place.
        LocationControlManager.getInstance().init(RuntimeEnvironment.getApplication());
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);
        // The captain tab's right title text opens the booking form.
        captainTitle(main).getRightTextView().performClick();
        DecorateActivity d = form(main);
        choose(d, R.id.item_style, 0);
        choose(d, R.id.item_house, 0);
        d.findViewById(R.id.btn_submit).performClick();
        CaptainHelp.follow(d, GuessLikeActivity.class);

        List<Api.M> orders = ordersOf(user.data.uid);
        assertEquals(1, orders.size());
        assertEquals("tj", orders.get(0).s("kind"));
        assertEquals("0", orders.get(0).s("areaVal"));
        assertEquals("广东省", orders.get(0).s("province"));
        assertEquals("南山区", orders.get(0).s("area"));
    }

    // ---- the working city ----

    static void clearCity() {
        // Removes the cached city and location from the internal cache and gives the manager an
        // empty lastLocation, so the app has no working city.
        CacheManager.getInstance().mInternalAcache.remove("city");
        CacheManager.getInstance().mInternalAcache.remove("location");
        LocationControlManager.getInstance().lastLocation = new LocationControlManager.MyLocation();
    }

    /**
     * Sets the network provider's last known location in the shadow LocationManager, stamped with
     * the current time.
     */
    static void locateAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /**
     * Register names of the list's data rows with header views skipped; compared with serverNames
     * for the same city.
     */
    static List<String> captainNames(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < CaptainHelp.inner(lv).getCount(); i++) {
            out.add(((MasterInfo) CaptainHelp.inner(lv).getItem(i)).getRegister());
        }
        return out;
    }

    /**
     * Register names of the server's first page of 20 captains for the city.
     */
    static List<String> serverNames(String city) {
        List<String> out = new ArrayList<String>();
        for (MasterInfo m : CaptainHelp.captains(city)) {
            out.add(m.getRegister());
        }
        return out;
    }

    /**
     * True when any text shown in the activity equals one of the names; used both to find a city's
     * captains and to prove another city's are gone.
     */
    static boolean shows(Activity a, List<String> names) {
        for (String t : AppHost.texts(a)) {
            if (names.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Title bar of the first CaptainFragment among the main activity's fragments; fails when the
     * captain tab has not been created.
     */
    static TitleBarLayout captainTitle(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptainFragment) {
                return (TitleBarLayout) f.getView().findViewById(R.id.title_bar);
            }
        }
        throw new AssertionError("no captain tab");
    }

    /**
     * With no city and a network fix in Beijing, the captain tab opens the city page by itself;
     * choosing a listed city or a hot city reloads the tab's captains, and a later start offers
     * switching to the GPS city, which reloads once accepted.
     */
    @Test
    public void choosingTheWorkingCityReloadsTheCaptainTabAndOffersTheGpsCity() throws Exception {
        clearCity();
        locateAt(39.91, 116.40); // Beijing
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);

        // no city yet: the city page opens by itself
        CityLocationActivity city = CaptainHelp.follow(main, CityLocationActivity.class);
        final ListView lv = (ListView) city.findViewById(R.id.city_listView);
        assertTrue(AppHost.waitFor(() -> CaptainHelp.inner(lv).getCount() > 0));
        AppHost.idle(100);
        TextView gps = (TextView) city.findViewById(R.id.location_city_button);
        assertTrue(gps.isShown());
        assertEquals("北京", gps.getText().toString());
        List<String> texts = AppHost.texts(city);
        assertTrue(texts.toString(), texts.contains("杭州市")); // a hot city
        // Six cities in the list, the first being Beijing; the fifth (index 4) heads the S group
        // and the sixth is Shanghai.
        assertEquals(6, CaptainHelp.inner(lv).getCount());
        assertEquals("北京市", ((com.fenremex.master.model.entity.City) CaptainHelp.inner(lv).getItem(0)).getName());

        // the A-Z bar jumps to the letter's group
        SlideBar bar = (SlideBar) city.findViewById(R.id.slideBar);
        // Aims at the middle of the 19th of 26 equal letter slots between the paddings, the slot
        // of S; with height 520 and paddings of 10 this is 10 + 500 × 18.5 / 26 ≈ 365.8.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * (18.5f / 26);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        AppHost.idle(100);
        View shenzhen = CaptainHelp.row(lv, 4);
        assertEquals("S", ((TextView) shenzhen.findViewById(R.id.sectionText)).getText().toString());
        // After the jump the S row must be on screen: the last visible position reaches data row 4
        // plus the header views.
        assertTrue(lv.getLastVisiblePosition() >= 4 + lv.getHeaderViewsCount());

        // choose Shanghai from the list: the captain tab loads it
        TextView shanghai = (TextView) CaptainHelp.row(lv, 5).findViewById(R.id.city_name);
        assertEquals("上海市", shanghai.getText().toString());
        shanghai.performClick();
        assertTrue(city.isFinishing());
        // The stored city is the listed name without its last character.
        assertEquals("上海", LocationControlManager.getInstance().getLastCity());
        final ListView captains = (ListView) main.findViewById(R.id.captain_lv);
        final List<String> inShanghai = serverNames("上海");
        assertTrue(AppHost.waitFor(() -> captainNames(captains).equals(inShanghai)));
        AppHost.idle(50);
        assertEquals("上海市", captainTitle(main).getLeftTextView().getText().toString());
        assertTrue(shows(main, inShanghai));

        // the title's city opens the page again; a hot city reloads the tab's list
        captainTitle(main).getLeftTextView().performClick();
        CityLocationActivity again = CaptainHelp.follow(main, CityLocationActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(again).contains("杭州市")));
        TextView hangzhou = null;
        ViewGroup hot = (ViewGroup) again.findViewById(R.id.hot_city_frame);
        // Finds the hot city by its text among hot_city_frame's children.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if ("杭州市".equals(((TextView) hot.getChildAt(i)).getText().toString())) {
                hangzhou = (TextView) hot.getChildAt(i);
            }
        }
        hangzhou.performClick();
        final List<String> inHangzhou = serverNames("杭州");
        assertTrue(AppHost.waitFor(() -> captainNames(captains).equals(inHangzhou)));
        AppHost.idle(50);
        assertTrue(shows(main, inHangzhou));
        assertFalse(shows(main, inShanghai));

        // a later start: the captain tab offers the GPS city, which differs from the chosen one
        Constants.appIsRunning = false;
        MainActivity later = AppHost.start(MainActivity.class, new Intent());
        later.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);
        final ListView captains2 = (ListView) later.findViewById(R.id.captain_lv);
        assertTrue(AppHost.waitFor(() -> captainNames(captains2).equals(inHangzhou)));
        AppHost.idle(50);
        BaseDialog offer = null;
        // Scans every dialog shown so far for a BaseDialog still showing with the offer to switch
        // to Beijing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseDialog && dialog.isShowing() && "定位到您在北京，是否切换？".equals(
                    ((TextView) dialog.findViewById(R.id.base_dialog_message_tv)).getText().toString())) {
                offer = (BaseDialog) dialog;
            }
        }
        assertNotNull(offer);
        // button2 accepts the offer: the dialog closes, the stored city becomes Beijing, and the
        // list reloads to Beijing's captains.
        offer.findViewById(R.id.base_dialog_button2).performClick();
        assertFalse(offer.isShowing());
        assertEquals("北京", LocationControlManager.getInstance().getLastCity());
        final List<String> inBeijing = serverNames("北京");
        assertTrue(AppHost.waitFor(() -> captainNames(captains2).equals(inBeijing)));
    }
}
