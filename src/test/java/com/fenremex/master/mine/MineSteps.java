package com.fenremex.master.mine;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.fragments.mine.MineFragment;
import com.litesuits.android.async.AsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the Mine tab tests share: accounts made on the server, the Mine tab, views found by id. */
final class MineSteps {
    static final String PWD = "123456";
    private static final Random RND = new Random();

    private MineSteps() {
    }

    /** Screens of earlier tests in this JVM stay registered on the app's buses; each test starts with empty ones. */
    static void freshBuses() throws Exception {
        for (String name : new String[]{"globaEventBus", "commonEventBus"}) {
            Field f = EventBusManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(EventBusManager.getInstance(), new EventBus());
        }
    }

    /** Forgets the newer version an earlier test's main screen found. */
    static void noVersionKnown() throws Exception {
        Field f = VersionManager.class.getDeclaredField("info");
        f.setAccessible(true);
        f.set(VersionManager.getInstance(), null);
    }

    /** A new account, registered with an SMS code as RegisterPager does; returns its mobile. */
    static String register(String name, String invitationCode) throws Exception {
        String mobile;
        do {
            mobile = "135" + String.format("%08d", RND.nextInt(100000000));
        } while (AppHost.server().api().user(mobile) != null);
        assertEquals("SUCCESS", ApiAction.getVerifyCode(mobile, 1).code);
        UserInfo reg = ApiAction.register(mobile, PWD, name, AppHost.server().api().smsCode(mobile), invitationCode);
        assertEquals("SUCCESS", reg.code);
        return mobile;
    }

    /** Logs in as LoginPager does: the server's login reply is saved and posted. */
    static UserInfo.User login(String mobile) {
        UserInfo info = ApiAction.doLogin(mobile, PWD);
        assertEquals("SUCCESS", info.code);
        UserAccountManager.getInstance().doSaveLoginInfo(info);
        EventBusManager.getInstance().getGlobaEventBus().post(info);
        return info.data;
    }

    static UserInfo.User newUser(String name) throws Exception {
        return login(register(name, null));
    }

    /** Books a captain (orderType 1) or asks for one (orderType 2, no uid), as DecorateActivity posts it. */
    static void book(String captainUid) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("uid", captainUid);
        p.put("name", UserAccountManager.getUser().name);
        p.put("telephone", UserAccountManager.getUser().mobile);
        p.put("orderType", captainUid == null ? 2 : 1);
        p.put("style", "1");
        p.put("areaVal", "89");
        p.put("houseType", "2");
        p.put("province", "广东");
        p.put("city", "深圳");
        String reply = HttpUtils.doPost(ApiAction.ADDBID, p);
        assertNotNull(reply);
        assertEquals("SUCCESS", com.alibaba.fastjson.JSON.parseObject(reply, BaseResuInfo.class).code);
    }

    /** The main screen, switched to its Mine tab. */
    static Activity mineTab() {
        Activity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);
        return main;
    }

    static View dot(Activity main) {
        return main.findViewById(R.id.fragment_mine_title_bar).findViewById(R.id.title_red_dot);
    }

    /** The Mine tab's unread-count request has been answered. */
    static boolean unreadChecked(Activity main) throws Exception {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                Field t = MineFragment.class.getDeclaredField("checkTask");
                t.setAccessible(true);
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) t.get(f);
                return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
            }
        }
        return false;
    }

    static View titleLeft(View titleBar) {
        return titleBar.findViewById(R.id.title_left_click_area_rl);
    }

    /** Forgets what was started so far. */
    static void drain(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
        }
    }

    static String nextScreen(Activity any) {
        Intent next = shadowOf(any).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Like AppHost.follow, but the controller is kept, so the screen can be left with back. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        AppHost.idle(0);
        return c;
    }

    static void back(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
        AppHost.idle(0);
    }

    /** Pull-to-refresh as with animations off (the paused clock never ends its scroller). */
    static void pull(View ptr) {
        ((PtrFrameLayout) ptr).setDurationToClose(0);
        ((PtrFrameLayout) ptr).setDurationToCloseHeader(0);
        ((PtrFrameLayout) ptr).autoRefresh(true);
    }

    /** Runs the step on a worker thread, as a background task would; returns what it threw. */
    static Throwable onWorker(final Callable<?> step) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                step.call();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        worker.join();
        AppHost.idle(100);
        return thrown[0];
    }

    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<View>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    static int notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    /** Cached answers (LiteAsync CachedTask files) become an hour old, as if the user came back later. */
    static void timePasses() {
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cachedtask").listFiles();
        if (files != null) {
            for (File f : files) {
                f.setLastModified(System.currentTimeMillis() - 3600 * 1000L);
            }
        }
    }

    static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A photo as the gallery has it: a PNG served by the server, decoded. */
    static Bitmap photo(int n) throws Exception {
        byte[] png = fetch("http://img.decor-app.example/img/photo/" + n + "_300x300.png");
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
