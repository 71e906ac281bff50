package com.fenremex.master.captain;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.AppHost;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.CommentList;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.model.entity.MasterList;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the captain tests share: a fresh login, a captain from the server's list, his profile. */
final class CaptainHelp {
    private static final Random RND = new Random();

    private CaptainHelp() {
    }

    /** Registers a fresh mobile on the server and saves its reply the way LoginPager does. */
    static UserInfo login(String name) throws Exception {
        AppHost.server();
        String mobile = "17" + String.format("%09d", RND.nextInt(1000000000));
        ApiAction.getVerifyCode(mobile, 1);
        UserInfo info = ApiAction.register(mobile, "123456", name, AppHost.server().api().smsCode(mobile), null);
        assertTrue(info != null && info.data != null && info.data.sid != null);
        UserAccountManager.getInstance().doSaveLoginInfo(info);
        return info;
    }

    /** The first page of the server's captain list for a city, as the captain tab asks for it. */
    static List<MasterInfo> captains(String city) {
        return captains(city, 20);
    }

    static List<MasterInfo> captains(String city, int size) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("city", city);
        p.put("params", "k1");
        p.put("pageIndex", 0);
        p.put("pageSize", size);
        return JSON.parseObject(HttpUtils.doPost("http://api.example/main/shifu/shifulist", p), MasterList.class).getData();
    }

    /** A row of the server's captain list for a city. */
    static MasterInfo captain(String city, String uid) {
        for (MasterInfo m : captains(city, 100)) {
            if (uid == null || uid.equals(m.getUid())) {
                return m;
            }
        }
        throw new AssertionError("no captain " + uid + " in " + city);
    }

    /** The server's answer for all of a captain's comments (as seen by this device or session). */
    static CommentList comments(String uid, String node) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("uid", uid);
        p.put("node", node);
        p.put("pageSize", 100);
        p.put("pageIndex", 0);
        return JSON.parseObject(HttpUtils.doPost("http://main.homerepair.example/main/shifu/comment", p), CommentList.class);
    }

    static Comment comment(String uid, String id) {
        for (Comment c : comments(uid, null).getCommentList()) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        throw new AssertionError("no comment " + id);
    }

    /** Opens a captain's profile as a list row does and waits for the server's answer. */
    static CaptainDetailActivity profile(MasterInfo info) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptainDetailActivity.class).putExtra("Info", info);
        final CaptainDetailActivity a = AppHost.start(CaptainDetailActivity.class, intent);
        final ListView lv = (ListView) a.findViewById(com.fenremex.master.R.id.captain_details_lv);
        assertTrue(AppHost.waitFor(() -> lv.getHeaderViewsCount() > 0 && lv.getChildAt(0) != null
                && lv.getChildAt(0).getVisibility() == View.VISIBLE));
        AppHost.idle(50);
        return a;
    }

    /** The activity {@code from} has asked to start by now (background work allowed to finish). */
    static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next[0]);
        return next[0];
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent next = started(from);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(cls.getName()));
        return AppHost.start(cls, next);
    }

    static ListAdapter inner(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The view of a data row as the list shows it (the laid-out child when visible). */
    static View row(ListView lv, int dataPosition) {
        int pos = dataPosition + lv.getHeaderViewsCount();
        View child = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        return pos >= lv.getFirstVisiblePosition() && child != null ? child : lv.getAdapter().getView(pos, null, lv);
    }

    static Fragment page(FragmentActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * nineoldandroids keeps running animations in static per-thread lists; one left by an earlier test (whose looper
     * was reset under it) stops every later animation from getting frames, so the lists start empty.
     */
    static void dropStaleAnimations() throws Exception {
        for (String name : new String[]{"sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims"}) {
            Field f = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField(name);
            f.setAccessible(true);
            Object list = ((ThreadLocal<?>) f.get(null)).get();
            if (list != null) {
                ((List<?>) list).clear();
            }
        }
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
