/*
 * Robolectric tests that drive the Mine tab's screens against the test server AppHost runs,
 * covering feedback, reviews, photo crops, invites, the favourite-set viewer, grid paging and
 * message read state. Each test opens screens with AppHost.start or a Robolectric controller, acts
 * through views or direct ApiAction calls, then checks the toasts and views shown or the records
 * the server holds. setUp runs before every test: it brings up the server, sets
 * Constants.appIsRunning to false and replaces the event buses. The private helpers count server
 * records or open a screen in a given state.
 */
package com.fenremex.master.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.adapter.AppointmentRcordAdapter;
import com.fenremex.master.business.common.adapter.CollectDetailAdapter;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.CollectDetailInfo;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.model.entity.SystemMessageInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.ui.activitys.mine.AppointmentRcordActivity;
import com.fenremex.master.ui.activitys.mine.CollectDetailActivity;
import com.fenremex.master.ui.activitys.mine.FeedBackActivity;
import com.fenremex.master.ui.activitys.mine.InviteActivity;
import com.fenremex.master.ui.activitys.mine.MessageDetailActivity;
import com.fenremex.master.ui.activitys.mine.ReviewsActivity;
import com.fenremex.master.ui.activitys.mine.ShowCollectRenderingsActivity;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;
import com.fenremex.master.ui.widget.overviewpager.OverscrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the Mine tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is dropped; the call only makes sure it exists before any screen
        // sends a request.
        AppHost.server();
        Constants.appIsRunning = false;
        // Without fresh buses, viewers that earlier tests left registered would also receive posts
        // such as the list viewSets sends.
        MineSteps.freshBuses();
    }

    /** Taps the view and waits for the next toast, which must say the given text. */
    private static void toastAfter(View button, String text) throws Exception {
        // The count is taken before the click so the wait looks for a new toast; checking only the
        // latest text could match an earlier toast with the same words.
        final int shown = ShadowToast.shownToastCount();
        button.performClick();
        // waitFor polls the condition, and the assert fails if no further toast appears in its
        // time.
        assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts server feedback records whose content equals the text exactly; content is the
     * receiver of equals, so records without that field are never counted.
     */
    private static int stored(String content) throws Exception {
        int n = 0;
        for (Api.M f : AppHost.server().api().feedback()) {
            if (content.equals(f.s("content"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void feedbackIsRefusedWithoutContentOrWithAMalformedContact() throws Exception {
        Activity feedback = AppHost.start(FeedBackActivity.class, new Intent());
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        View send = feedback.findViewById(R.id.feedback_sent_btn);
        // With the box still empty, the first tap is refused by the screen itself.
        toastAfter(send, "请输入内容");
        // blanks pass the screen's check; the server refuses them
        content.setText("   ");
        toastAfter(send, "请输入反馈内容");
        // nanoTime makes the text unique, so stored cannot count a record that an earlier test
        // left on the same server.
        String text = "客服电话打不通 " + System.nanoTime();
        content.setText(text);
        ((EditText) feedback.findViewById(R.id.feedback_user_phone)).setText("qq12345");
        // The content is now valid, so this refusal comes from the contact alone, which mixes
        // letters with digits.
        toastAfter(send, "联系方式格式有误");
        // Gives any request that did go out time to reach the server; both counts of 0 show that
        // neither refused attempt was stored.
        AppHost.idle(100);
        assertEquals(0, stored(text));
        assertEquals(0, stored("   "));
    }

    /**
     * Counts server comments whose author field equals the given uid, in the same way stored
     * counts feedback.
     */
    private static int reviewsBy(String uid) throws Exception {
        int n = 0;
        for (Api.M c : AppHost.server().api().comments()) {
            if (uid.equals(c.s("author"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aReviewNeedsTextAnOrderWithTheCaptainAndAReviewLeft() throws Exception {
        UserInfo.User me = MineSteps.newUser("小郑");
        // the screen as a record's review button starts it
        Intent intent = new Intent().putExtra("uid", "sf1002").putExtra("name", "杨春雷").putExtra("count", "3").putExtra("type", "0");
        ReviewsActivity reviews = AppHost.start(ReviewsActivity.class, intent);
        View submit = reviews.findViewById(R.id.activity_reviews_define_btn);
        // The input is still empty, so the toast is the screen's own string resource rather than a
        // server reply.
        toastAfter(submit, reviews.getString(R.string.please_input_something));
        ((EditText) reviews.findViewById(R.id.activity_reviews_input_et)).setText("沟通及时");
        // no order with this captain
        toastAfter(submit, "您没有可评价的预约");
        assertEquals(0, reviewsBy(me.uid));

        // booked: one review and two follow-ups, then none
        MineSteps.book("sf1002");
        // Trace: the three reviews succeed in turn and checkCmment then reports "2", "1" and "0"
        // reviews left, so a fourth attempt through the screen must be refused.
        for (int i = 1; i <= 3; i++) {
            // These reviews go straight through ApiAction, bypassing the screen, with all three
            // ratings at 5.
            assertEquals("SUCCESS", ApiAction.doReviews("sf1002", "第" + i + "次评价", "", 5, 5, 5).code);
            assertEquals(String.valueOf(3 - i), ApiAction.checkCmment("sf1002").data);
        }
        toastAfter(submit, "您没有可评价的预约");
        // Three stored reviews show that the refused screen attempt added nothing.
        assertEquals(3, reviewsBy(me.uid));

        // the record shows no review button any more
        final Activity records = AppHost.start(AppointmentRcordActivity.class, new Intent());
        final ExpandableListView list = (ExpandableListView) records.findViewById(R.id.activity_rcord_expandable_listview);
        // The booking made above should produce exactly one group in the record list.
        assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        AppHost.idle(50);
        // all walks the whole view tree and collects every view with the id, invisible ones
        // included, so exactly one match means one button exists.
        List<View> buttons = MineSteps.all(list, R.id.item_rcord_message);
        assertEquals(1, buttons.size());
        assertTrue(AppHost.texts(records).contains("杨春雷师傅"));
        // INVISIBLE rather than GONE: the button keeps its place in the row but cannot be seen.
        assertEquals(View.INVISIBLE, buttons.get(0).getVisibility());
        // only the one group is expanded; a reply with the other list null shows its group alone
        assertFalse(list.isGroupExpanded(1));
        AppointmentRcordAdapter adapter = (AppointmentRcordAdapter) list.getExpandableListAdapter();
        // Passing null for the first list and the first group's children as the second leaves a
        // single group, whose header text is checked next.
        adapter.setData(null, adapter.childrenDatas.get(0));
        AppHost.idle(50);
        assertTrue(AppHost.texts(records).contains("平台推荐"));
    }

    @Test
    public void aCropThatReturnsAfterTheScreenWasRecreatedFillsItsSlotAndOneWithoutImageIsIgnored() throws Exception {
        Intent intent = new Intent().putExtra("uid", "sf1002").putExtra("name", "杨春雷").putExtra("type", "0");
        // setup runs the activity through its start states, and the controller is kept so the
        // screen can be recreated later.
        ActivityController<ReviewsActivity> c = Robolectric.buildActivity(ReviewsActivity.class, intent).setup();
        c.get().findViewById(R.id.activity_reviews_photo_iv2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ll_photos).performClick();
        // The pick intent's result is fed back with a content URI, after which the screen starts
        // the crop that is read next.
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate(); // the app's process was ended while the crop app was open
        // After recreate, views must be looked up on the new instance; the third slot is expected
        // to show once the second is filled.
        View third = c.get().findViewById(R.id.activity_reviews_photo_fl3);
        // A crop result carrying only outputX and no "data" image is ignored, so the third slot
        // stays hidden.
        shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
        assertTrue(third.getVisibility() != View.VISIBLE);
        // A crop result with a bitmap under "data" fills the slot, and the next slot appears.
        shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", MineSteps.photo(2)));
        assertEquals(View.VISIBLE, third.getVisibility());
    }

    @Test
    public void anInviteTheServerRefusesSaysWhy() throws Exception {
        MineSteps.newUser("小韩");
        Activity invite = AppHost.start(InviteActivity.class, new Intent());
        // The server session ends while the screen is open, so the share tap gets the login prompt
        // instead of an invite.
        ApiAction.doLogout(); // the session ends on the server
        toastAfter(invite.findViewById(R.id.layout_share_weichat_friend), "请先登录");
    }

    private static CollectDetailInfo.CollectDetail set(String title, String... pictures) {
        CollectDetailInfo.CollectDetail set = new CollectDetailInfo.CollectDetail();
        set.title = title;
        // A set without pictures gets a null detailList, not an empty list; the viewer must skip
        // such sets.
        set.detailList = pictures.length == 0 ? null : Arrays.asList(pictures);
        return set;
    }

    /** The favourite sets' viewer as a tap on the set at index opens it, with the grid's sets. */
    private static Activity viewSets(int index, CollectDetailInfo.CollectDetail... sets) {
        Activity viewer = AppHost.start(ShowCollectRenderingsActivity.class, new Intent().putExtra("type", 2).putExtra("index", index));
        // The sets arrive on the global bus after the viewer has started, and they are posted as a
        // new ArrayList.
        EventBusManager.getInstance().getGlobaEventBus().post(new ArrayList<CollectDetailInfo.CollectDetail>(Arrays.asList(sets)));
        return viewer;
    }

    private static ViewPager pager(Activity viewer) {
        // The real pager sits inside OverscrollViewPager, and getOverscrollView returns it.
        return ((OverscrollViewPager) viewer.findViewById(R.id.activity_renderings_over_viewpager)).getOverscrollView();
    }

    @Test
    public void favouriteSetsWithoutPicturesAddNoPagesAndNoSetsNone() throws Exception {
        String img = "http://img.decor-app.example/img/photo/%d_300x300.png";
        Activity viewer = viewSets(2, set("无图"), set("客厅", String.format(img, 1), String.format(img, 2)),
                set("卧室", String.format(img, 3), String.format(img, 4)));
        AppHost.idle(500);
        // Trace: the first set adds 0 pages and each of the other two adds 2, giving 4; index 2
        // then lands on page 2, the first picture of the third set, hence "1/2".
        assertEquals(4, pager(viewer).getAdapter().getCount());
        assertEquals(2, pager(viewer).getCurrentItem());
        assertTrue(AppHost.texts(viewer).contains("卧室"));
        assertTrue(AppHost.texts(viewer).contains("1/2"));
        // With no sets posted, the viewer shows no pages at all.
        assertEquals(0, pager(viewSets(0)).getAdapter().getCount());
    }

    @Test
    public void theFavouritesGridPagesOnByOffsetWithoutRepeating() throws Exception {
        MineSteps.newUser("小蒋");
        // Takes 21 single pictures from offset 0 and saves each one as a favourite of type 1.
        List<SingleImageInfo.ImageInfo> singles = ApiAction.getSingeImage(0, 21, new String[]{"0", "0", "0", "0"}).data;
        assertEquals(21, singles.size());
        for (SingleImageInfo.ImageInfo s : singles) {
            assertEquals("SUCCESS", ApiAction.collectRenderings(s.title, s.smallImg, 1, s.width, s.height, s.imgWater).code);
        }
        // the grid as the single pictures' category row opens it
        Activity grid = AppHost.start(CollectDetailActivity.class, new Intent().putExtra("type", 1));
        final RecyclerView pictures = (RecyclerView) grid.findViewById(R.id.fragment_recycler_view);
        // The first page holds 20 of the 21 favourites.
        assertTrue(AppHost.waitFor(() -> pictures.getAdapter().getItemCount() == 20));
        // the user scrolls down to the last picture
        for (int i = 0; i < 60 && pictures.getAdapter().getItemCount() == 20; i++) {
            pictures.scrollBy(0, 100);
            AppHost.idle(20);
        }
        assertTrue(AppHost.waitFor(() -> pictures.getAdapter().getItemCount() != 20));
        AppHost.idle(200);
        Set<Integer> ids = new HashSet<Integer>();
        for (CollectDetailInfo.CollectDetail d : ((CollectDetailAdapter) pictures.getAdapter()).getDatas()) {
            ids.add(d.id);
        }
        assertEquals(21, pictures.getAdapter().getItemCount());
        // 21 distinct ids after paging means offset 20 brought only the one remaining picture and
        // repeated none of the first page.
        assertEquals(21, ids.size());
    }

    private static String readDetail(int id, int isRead) throws Exception {
        // The isread extra tells the detail screen whether the list showed the message as read.
        Intent open = new Intent().putExtra("id", id).putExtra("isread", isRead);
        Activity detail = AppHost.start(MessageDetailActivity.class, open);
        final TextView content = (TextView) detail.findViewById(R.id.activity_message_detail_content_tv);
        // Waits until the content has loaded, because the text is fetched after the screen opens.
        assertTrue(AppHost.waitFor(() -> content.getText().length() > 0));
        return content.getText().toString();
    }

    @Test
    public void aReadMessageStaysReadAndOnlyForItsReader() throws Exception {
        String other = MineSteps.register("小冯", null);
        MineSteps.newUser("小褚");
        List<SystemMessageInfo.SystemMessage> mine = ApiAction.getSystemMessageList(20, 0).data;
        final int last = mine.size() - 1;
        SystemMessageInfo.SystemMessage notice = mine.get(last); // a notice for every account
        // The server returns the unread count as a string, so it is parsed before comparing.
        int unread = Integer.parseInt(ApiAction.getNoReadMessageCount().data);
        assertEquals(0, notice.isRead);

        String text = readDetail(notice.id, 0);
        // Opening an unread message lowers the count by exactly one.
        assertEquals(unread - 1, Integer.parseInt(ApiAction.getNoReadMessageCount().data));
        // opened again (the list now says read), it shows the same and stays read
        assertEquals(text, readDetail(notice.id, 1));
        assertEquals(unread - 1, Integer.parseInt(ApiAction.getNoReadMessageCount().data));
        // The same list position now reports the message as read.
        assertEquals(1, ApiAction.getSystemMessageList(20, 0).data.get(last).isRead);

        // the list, fetched anew later, shows it grey
        MineSteps.timePasses();
        final Activity messages = AppHost.start(SystemMessageActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.activity_recycler_view);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == last + 1));
        // The row must be scrolled into view, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list.scrollToPosition(last);
        AppHost.idle(50);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.item_message_content_tv);
        assertEquals(notice.title, row.getText().toString());
        // A read row shows its title in hint_text_color.
        assertEquals(messages.getResources().getColor(R.color.hint_text_color), row.getCurrentTextColor());

        // another account has not read it
        MineSteps.login(other);
        List<SystemMessageInfo.SystemMessage> theirs = ApiAction.getSystemMessageList(20, 0).data;
        for (SystemMessageInfo.SystemMessage m : theirs) {
            // If the notice is absent from this account's list, the loop asserts nothing.
            if (m.id == notice.id) {
                assertEquals(0, m.isRead);
            }
        }
    }
}
