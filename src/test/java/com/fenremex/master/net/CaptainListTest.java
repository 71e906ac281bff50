package com.fenremex.master.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.common.adapter.CaptainAdapter;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.ui.activitys.main.MainActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The captain tab: the chosen city's captains from the server, sort tabs, paging, refresh, empty and error states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaptainListTest {
    private Activity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Constants.appIsRunning = false;
    }

    @After
    public void online() throws Exception {
        NetHelp.online();
    }

    /** Opens the main screen with the saved city and taps the captain tab. */
    private void openCaptainTab(String city) {
        LocationControlManager.getInstance().setLastCity(city);
        // a finger on the screen puts the window in touch mode, where lists keep no selection
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);
        list = (ListView) main.findViewById(R.id.captain_lv);
    }

    private List<MasterInfo> rows() {
        return ((CaptainAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getmDatas();
    }

    private List<String> names() {
        List<String> out = new ArrayList<String>();
        for (MasterInfo m : rows()) {
            out.add(m.getRegister());
        }
        return out;
    }

    private boolean rowsSettled(int count) throws Exception {
        boolean ok = waitFrames(() -> rows().size() == count);
        frames(100);
        return ok;
    }

    /** The names the server lists for the city and sort, from the offset on. */
    private static List<String> serverNames(String city, String params, int offset) throws Exception {
        JSONObject reply = JSON.parseObject(NetHelp.post("http://api.example/main/shifu/shifulist",
                "pageIndex=" + offset + "&pageSize=20&city=" + java.net.URLEncoder.encode(city, "UTF-8") + "&params=" + params));
        List<String> out = new ArrayList<String>();
        JSONArray data = reply.getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            out.add(data.getJSONObject(i).getString("register"));
        }
        return out;
    }

    /**
     * Runs the main looper frame by frame for the given time of the app's clock. The pull header's
     * scroller re-posts itself until the clock moves on, which AppHost.idle does not do between
     * tasks of one instant.
     */
    private static void frames(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 500 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
        }
    }

    /** AppHost.waitFor, frame by frame. */
    private static boolean waitFrames(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            frames(20);
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Drags a finger over the view from one height to another. */
    private static void drag(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int y = from; y != to; y += Integer.signum(to - from) * 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Scrolls the list to its end and lets it come to rest, as a fling would. */
    private void scrollToEnd() {
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, 900, 100);
            frames(1000);
        }
        frames(1000);
    }

    @Test
    public void listsTheCitysCaptainsWithAvatarsPagesByOffsetAndRefreshes() throws Exception {
        openCaptainTab("深圳");
        assertTrue(rowsSettled(20));
        assertEquals(serverNames("深圳", "k1", 0), names());
        List<String> shown = AppHost.texts(main);
        assertTrue(shown.contains("深圳"));
        assertTrue(shown.contains(rows().get(0).getRegister()));

        // the avatars of the rows on screen are the server's pictures, not the placeholder
        View first = list.getChildAt(0);
        final ImageView avatar = (ImageView) first.findViewById(R.id.user_avatar);
        assertTrue(AppHost.waitFor(() -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 200;
        }));

        // at the end of the list the next page is asked for by offset: 20 shown, the remaining 6 come
        scrollToEnd();
        assertTrue(rowsSettled(26));
        List<String> all = new ArrayList<String>(serverNames("深圳", "k1", 0));
        all.addAll(serverNames("深圳", "k1", 20));
        assertEquals(all, names());
        scrollToEnd();
        assertTrue(AppHost.texts(main).contains("没有更多了"));

        // pulling the list down from its top reloads the first page in place of the rest
        list.setSelection(0);
        frames(100);
        drag(main.findViewById(R.id.captain_ptr), 100, 700);
        assertTrue(rowsSettled(20));
        assertEquals(serverNames("深圳", "k1", 0), names());
    }

    @Test
    public void sortTabsReorderTheList() throws Exception {
        openCaptainTab("深圳");
        assertTrue(rowsSettled(20));
        int[][] cases = {{R.id.captain_top_nav_workage_cb, 'w', -1}, {R.id.captain_top_nav_wage_cb, 'j', 1},
                {R.id.captain_top_nav_wage_cb, 'j', -1}, {R.id.captain_top_nav_volume_cb, 'z', -1},
                {R.id.captain_top_nav_reputation_cb, 'k', -1}};
        String[] params = {"w1", "j2", "j1", "z1", "k1"};
        final PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.captain_ptr);
        for (int c = 0; c < cases.length; c++) {
            main.findViewById(cases[c][0]).performClick();
            final List<String> expected = serverNames("深圳", params[c], 0);
            assertTrue(params[c], waitFrames(() -> names().equals(expected)));
            // the pull header goes back up before the next tap
            assertTrue(waitFrames(() -> !ptr.isAutoRefresh() && list.getTop() == 0));
            for (int i = 1; i < rows().size(); i++) {
                double a = key(rows().get(i - 1), (char) cases[c][1]), b = key(rows().get(i), (char) cases[c][1]);
                assertTrue(params[c] + " row " + i, cases[c][2] < 0 ? a >= b : a <= b);
            }
        }
    }

    private static double key(MasterInfo m, char sort) {
        String v = sort == 'w' ? m.getWorkYears() : sort == 'j' ? m.getPrice() : sort == 'z' ? m.getOrderNum() : m.getPraise();
        return Double.parseDouble(v);
    }

    @Test
    public void aCityWithoutCaptainsShowsTheRecommendView() throws Exception {
        openCaptainTab("成都");
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.captain_recommend_btn) != null
                && main.findViewById(R.id.captain_recommend_btn).isShown()));
        assertTrue(rows().isEmpty());
        assertTrue(!list.isShown());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewAndReloadLoadsIt() throws Exception {
        NetHelp.offline();
        openCaptainTab("上海");
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.layout_error_reload_btn) != null
                && main.findViewById(R.id.layout_error_reload_btn).isShown()));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.net_error_and_click_button_reload)));
        NetHelp.online();
        main.findViewById(R.id.layout_error_reload_btn).performClick();
        assertTrue(rowsSettled(3));
        assertEquals(serverNames("上海", "k1", 0), names());
        assertTrue(list.isShown());
    }
}
