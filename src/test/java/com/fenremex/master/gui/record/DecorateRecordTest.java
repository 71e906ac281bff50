package com.fenremex.master.gui.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.account.LoginActivity_;
import com.fenremex.master.gui.decorate.DecorateActivity_;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.gui.main.MainTabActivity_;
import com.fenremex.master.gui.tab1.MasterDetailActivity;
import com.fenremex.master.gui.tab1.MasterDetailActivity_;
import com.fenremex.master.gui.tab1.MasterDetailTest;
import com.fenremex.master.model.LoginInfo;
import com.fenremex.master.net.ChecksendsmsNet;
import com.fenremex.master.net.RegisterNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DecorateRecordTest {
    private static int next;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** A new user, signed up on the server and logged in as gen-1's login screen saves it; returns the mobile. */
    public static String login() throws Exception {
        String mobile = String.format("137%08d", (System.currentTimeMillis() / 10 + next++) % 100000000);
        ChecksendsmsNet.doCheckSendSms(mobile, "1", "1");
        RegisterNet.doRegister("业主" + next, "1", mobile, "123456", AppHost.server().api().smsCode(mobile));
        LoginInfo info = UserAccountManager.getInstance().doLogin(mobile, "123456", "1");
        assertEquals("SUCCESS", info.getCode());
        return mobile;
    }

    /** Cuts the app off from the server (a refused connection), or joins it again. */
    public static void network(boolean up) throws Exception {
        if (up) {
            AppHost.server().useAsProxy();
        } else {
            System.setProperty("http.proxyPort", "1");
        }
    }

    static Api.M order(String uid, String kind) throws Exception {
        Api.M found = null;
        for (Api.M o : AppHost.server().api().orders()) {
            if (uid.equals(o.s("user")) && kind.equals(o.s("kind"))) {
                found = o;
            }
        }
        return found;
    }

    static List<Api.M> commentsBy(String uid) throws Exception {
        List<Api.M> l = new ArrayList<Api.M>();
        for (Api.M c : AppHost.server().api().comments()) {
            if (uid.equals(c.s("author"))) {
                l.add(c);
            }
        }
        return l;
    }

    static String dialogText(Dialog d) {
        List<String> out = new ArrayList<String>();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The record row of the master with that name, as shown. */
    static View row(ExpandableListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.userNameText);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the records before the server answers, as on a device, where the screen is up before
     * the reply comes (its content layout starts on "loading" when it is attached).
     */
    static ReservationRecordActivity records() throws Exception {
        synchronized (AppHost.server().api()) {
            return AppHost.start(ReservationRecordActivity_.class, new Intent());
        }
    }

    /** Confirms the decoration dialog of a DecorateActivity and waits until it closes. */
    static void confirm(Activity decorate, String text) throws Exception {
        AppHost.idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(text));
        dialog.findViewById(R.id.myDialogOk).performClick();
        assertTrue(AppHost.waitFor(decorate::isFinishing));
    }

    @Test
    public void decorateMeasureAndCommentInTheRecords() throws Exception {
        String uid = AppHost.server().api().user(login()).s("uid");

        // a room measure by one master, from his detail screen
        MasterDetailActivity detail = AppHost.start(MasterDetailActivity_.class, MasterDetailTest.master("1003", "韩伟", "13686028113"));
        detail.findViewById(R.id.tabDecoration).performClick();
        confirm(AppHost.follow(detail), "感谢您挑选我们的装修队长为您免费量房。点击确定，装修队长将会和您联系确定量房时间");
        assertEquals("申请装修成功", ShadowToast.getTextOfLatestToast());
        assertEquals("sf1003", order(uid, "zx").s("captain"));
        assertEquals("0", order(uid, "zx").s("classify"));

        // a decoration request from the main screen
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        main.findViewById(R.id.needButton).performClick();
        confirm(AppHost.follow(main), "感谢您申请我们的装修服务。点击确定，装修师傅网客服将会和您联系");
        assertEquals("申请装修成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order(uid, "tj") != null);

        // the records: both groups; the booked master asks for his measure
        final ReservationRecordActivity records = records();
        assertTrue(AppHost.waitFor(() -> records.mRecordListView.getExpandableListAdapter().getGroupCount() == 2));
        AppHost.idle(50);
        List<String> texts = AppHost.texts(records);
        assertTrue(texts.contains("找他装修"));
        assertTrue(texts.contains("示例网为您推荐"));
        View row = row(records.mRecordListView, "韩伟队长");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.commentImageView).getVisibility());
        row.findViewById(R.id.amountRoomText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.myDialogOk).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(order(uid, "zx").s("classify"))
                && row(records.mRecordListView, "韩伟队长").findViewById(R.id.commentImageView).isShown()));
        assertEquals("申请装修成功", ShadowToast.getTextOfLatestToast());
        row = row(records.mRecordListView, "韩伟队长");
        assertEquals(View.GONE, row.findViewById(R.id.amountRoomText).getVisibility());

        // then comments on it
        row.findViewById(R.id.commentImageView).performClick();
        final Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.commentText)).setText("量房很准时，讲解也清楚");
        comment.findViewById(R.id.okButton).performClick();
        assertTrue(AppHost.waitFor(() -> !comment.isShowing()));
        assertEquals("量房点评成功", ShadowToast.getTextOfLatestToast());
        Api.M c = commentsBy(uid).get(0);
        assertEquals("sf1003", c.s("uid"));
        assertEquals("1", c.s("node"));
        assertEquals("量房很准时，讲解也清楚", c.s("comment"));

        // and dials him
        row.findViewById(R.id.phoneImageView).performClick();
        Intent dial = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13686028113", dial.getDataString());
    }

    @Test
    public void decorateAndRecordsRefusalsAndFailures() throws Exception {
        // logged out, the request goes to the login screen
        UserAccountManager.getInstance().saveLoginOutInfo();
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        main.findViewById(R.id.needButton).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // no orders yet
        String uid = AppHost.server().api().user(login()).s("uid");
        ReservationRecordActivity records = records();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(records).contains("亲，不好意思，您还没有预约队长哦。")));

        // cancelled: nothing is sent
        main.findViewById(R.id.needButton).performClick();
        Activity decorate = AppHost.follow(main);
        AppHost.idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.myDialogCancel).performClick();
        assertTrue(decorate.isFinishing());
        assertNull(order(uid, "tj"));

        // no network
        network(false);
        try {
            main.findViewById(R.id.needButton).performClick();
            confirm(AppHost.follow(main), "感谢您申请我们的装修服务");
            assertEquals("申请装修失败", ShadowToast.getTextOfLatestToast());
        } finally {
            network(true);
        }

        // a second request is refused with the server's reason
        main.findViewById(R.id.needButton).performClick();
        confirm(AppHost.follow(main), "感谢您申请我们的装修服务");
        assertEquals("申请装修成功", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.needButton).performClick();
        confirm(AppHost.follow(main), "感谢您申请我们的装修服务");
        assertEquals("申请装修失败，错误原因：您已提交过装修需求，请耐心等待客服联系", ShadowToast.getTextOfLatestToast());

        // a measured master: an empty comment stays in the dialog; after the three the order allows, the server refuses
        MasterDetailActivity detail = AppHost.start(MasterDetailActivity_.class, MasterDetailTest.master("1004", "潘永红", "13991537633"));
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.tabDecoration).performClick();
            confirm(AppHost.follow(detail), "免费量房");
        }
        final ReservationRecordActivity measured = records();
        assertTrue(AppHost.waitFor(() -> row(measured.mRecordListView, "潘永红队长") != null));
        row(measured.mRecordListView, "潘永红队长").findViewById(R.id.commentImageView).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        comment.findViewById(R.id.okButton).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isShowing());
        for (int i = 1; i <= 4; i++) {
            if (!comment.isShowing()) {
                row(measured.mRecordListView, "潘永红队长").findViewById(R.id.commentImageView).performClick();
                comment = ShadowDialog.getLatestDialog();
            }
            ((EditText) comment.findViewById(R.id.commentText)).setText("第" + i + "次点评");
            final int toasts = ShadowToast.shownToastCount();
            comment.findViewById(R.id.okButton).performClick();
            assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts));
            AppHost.idle(20);
            assertEquals(i < 4 ? "量房点评成功" : "量房点评失败，错误原因：您没有可评价的预约", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(comment.isShowing());
        assertEquals(3, commentsBy(uid).size());
    }

    static long showing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void leftAndBackTheRequestAsksOnceAndItsLoadingEnds() throws Exception {
        login();
        ActivityController<DecorateActivity_> c = Robolectric.buildActivity(DecorateActivity_.class, new Intent()).setup();
        AppHost.idle(20);
        c.pause().stop().start().resume();
        AppHost.idle(20);
        assertEquals(1, showing());
        synchronized (AppHost.server().api()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.myDialogOk).performClick();
            c.pause().stop().start().resume();
            AppHost.idle(20);
        }
        assertTrue(AppHost.waitFor(c.get()::isFinishing));
        assertEquals("申请装修成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, showing());
    }
}
