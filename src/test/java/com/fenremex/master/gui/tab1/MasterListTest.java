/*
 * Robolectric tests of the masters list on the main tab, for the city set through CacheCityManager
 * and served by AppHost. Helpers read the list as it is drawn (rows, text, number) and drive
 * gestures (pullDown, scrollToEnd); MasterDetailTest uses these too. The tests cover the sort by
 * working years, paging to the end, review totals checked against the server, refresh, and row and
 * avatar taps. They also cover a pull made while the next page is loading, and a failed first
 * page, a failed next page with retry, and a city with no masters.
 */
package com.fenremex.master.gui.tab1;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.base.view.ContentLayout;
import com.fenremex.base.view.PullDownListViewLayout;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.gui.city.CacheCityManager;
import com.fenremex.master.gui.record.DecorateRecordTest;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.gui.main.MainTabActivity_;
import com.fenremex.master.model.MasterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MasterListTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
    }

    /** The rows of the masters list as the screen draws them (the adapter's views, footer left out). */
    static List<View> rows(ListView list) {
        List<View> out = new ArrayList<View>();
        // Header and footer views are subtracted and the loop starts after the headers. For
        // example, 1 header + 10 masters + 1 footer = 12 gives n = 10 at positions 1 to 10.
        int n = list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
        for (int i = 0; i < n; i++) {
            // With a null convertView, the adapter builds a fresh view for every row, so rows that
            // are off screen are read as well.
            out.add(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
        }
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int number(View row, int id) {
        // Every non-digit is stripped before parsing, so "25年" gives 25; a text with no digits
        // leaves an empty string and parseInt throws.
        return Integer.parseInt(text(row, id).replaceAll("[^0-9]", ""));
    }

    /** A finger dragged down the pull-to-refresh layout from its top. */
    static void pullDown(View layout) {
        // All events share the down time t. There are twenty moves 16 ms apart, each 20 px lower,
        // from y 10 to 410, and the up comes at t + 340: a 400 px drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 10 + i * 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** The list scrolled to its last row, as a fling does. */
    static void scrollToEnd(ListView list) {
        // Reaching the last position, which is the footer, is what the tests use to start loading
        // the next page.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
    }

    @Test
    public void mastersOfTheCachedCitySortRefreshAndLoadMore() throws Exception {
        // The city is set before the activity starts, so the first fetch already uses it.
        CacheCityManager.getInstance().setLastCity("深圳市");
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        final ListView list = (ListView) main.findViewById(R.id.mListView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list).size() == 10));
        // The city label is matched whole, trailing space included.
        assertTrue(AppHost.texts(main).contains("深圳 "));

        // "工龄": the longest working years first
        main.findViewById(R.id.radio2).performClick();
        // After the sort tab is tapped, the wait holds until the first row shows 25 years, so the
        // old order is not checked.
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 10 && number(rows(list).get(0), R.id.workYears) == 25));
        List<View> rows = rows(list);
        for (int i = 1; i < rows.size(); i++) {
            // Each adjacent pair is checked, so the page must never rise in working years.
            assertTrue(number(rows.get(i - 1), R.id.workYears) >= number(rows.get(i), R.id.workYears));
        }
        assertEquals("郭军队长", text(rows.get(0), R.id.name));

        // scrolled to the end: the next pages, 26 masters in all, then no footer
        scrollToEnd(list);
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 20));
        scrollToEnd(list);
        // Pages come in tens, so 26 masters arrive as 10, 20 and then a short page of 6.
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 26));
        // With no header, index 26 is the footer, which is gone once the short last page has
        // arrived.
        assertEquals(View.GONE, list.getAdapter().getView(26, null, list).getVisibility());

        // 杨春雷's figure under "total" is his count of reviews on the server, in his row and his detail header
        String reviews = String.valueOf(MasterDetailTest.comments("sf1002", true) + MasterDetailTest.comments("sf1002", false));
        View yang = null;
        for (View r : rows(list)) {
            // The loop keeps the last matching row. If none matches, yang stays null and the next
            // text() call throws.
            yang = text(r, R.id.name).equals("杨春雷队长") ? r : yang;
        }
        assertEquals(reviews, text(yang, R.id.total));
        assertTrue(AppHost.texts(main).contains("评价 "));
        yang.findViewById(R.id.mainLayout).performClick();
        MasterDetailActivity yangDetail = (MasterDetailActivity) AppHost.follow(main);
        AppHost.idle(50);
        final IntrodutionFragment intro = MasterDetailTest.page(yangDetail, IntrodutionFragment.class);
        // The header is read only after the team has loaded all 10 members.
        assertTrue(AppHost.waitFor(() -> intro.masterMemberListAdapter.getCount() == 10));
        assertEquals(reviews, intro.mDetailHeaderView.total.getText().toString());
        assertTrue(AppHost.texts(yangDetail).contains("评价数"));

        // pulled down: the first page again
        pullDown(main.findViewById(R.id.mPullDownListViewLayout));
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 10));

        // a row opens the master, its avatar the picture full screen
        View row = list.getChildAt(0);
        row.findViewById(R.id.headImageView).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity_.class.getName(), full.getComponent().getClassName());
        assertEquals("http://img.decor-app.example/img/logo/sf1005_200x200.png", full.getStringArrayExtra("images")[0]);
        row.findViewById(R.id.mainLayout).performClick();
        Activity detail = AppHost.follow(main);
        assertTrue(detail instanceof MasterDetailActivity);
        assertTrue(AppHost.texts(detail).contains("郭军队长"));
    }

    @Test
    public void aPullWhileTheNextPageLoadsEnds() throws Exception {
        CacheCityManager.getInstance().setLastCity("深圳市");
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        final ListView list = (ListView) main.findViewById(R.id.mListView);
        final PullDownListViewLayout layout = (PullDownListViewLayout) main.findViewById(R.id.mPullDownListViewLayout);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list).size() == 10));
        layout.setDurationToClose(0); // the header jumps: its scroller can't run out on the looper's frozen clock
        layout.setDurationToCloseHeader(0);
        // Holding the api object's monitor keeps any server code that locks the same object
        // waiting, so the next page request stays open while the pull is made.
        synchronized (AppHost.server().api()) {
            scrollToEnd(list);
            // The list is at its footer, which starts the next page request.
            assertTrue(AppHost.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1));
            AppHost.idle(100);
            // The list goes back to the top, so the drag starts where the layout takes it as a
            // pull.
            list.setSelection(0);
            AppHost.idle(50);
            pullDown(layout);
            AppHost.idle(50);
        }
        // Once the lock is released, the pending page lands (20 rows) and the refresh must also
        // end, not hang.
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 20 && !layout.isRefreshing()));
    }

    @Test
    public void failedFirstPageFailedNextPageAndACityWithoutMasters() throws Exception {
        CacheCityManager.getInstance().setLastCity("深圳市");
        DecorateRecordTest.network(false);
        MainTabActivity main;
        try {
            main = AppHost.start(MainTabActivity_.class, new Intent());
            // The copy is needed because main is assigned inside try and so cannot be captured by
            // the lambda.
            final MainTabActivity m = main;
            // With no network, the first page fails and the reload view shows.
            assertTrue(AppHost.waitFor(() -> m.findViewById(R.id.reload) != null && m.findViewById(R.id.reload).isShown()));
        } finally {
            DecorateRecordTest.network(true);
        }
        final ListView list = (ListView) main.findViewById(R.id.mListView);
        main.findViewById(R.id.reload).performClick();
        // The reload fetches the first page and brings the list back into view.
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 10 && list.isShown()));

        // the next page fails: the footer offers to try again
        DecorateRecordTest.network(false);
        try {
            scrollToEnd(list);
            final MainTabActivity m = main;
            assertTrue(AppHost.waitFor(() -> m.findViewById(R.id.loadMoreTryAgain).isShown()));
        } finally {
            DecorateRecordTest.network(true);
        }
        // A failed next page adds no rows.
        assertEquals(10, rows(list).size());
        main.findViewById(R.id.loadMoreTryAgain).performClick();
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 20));

        // a city without masters
        CacheCityManager.getInstance().setLastCity("拉萨市");
        final ContentLayout content = (ContentLayout) main.findViewById(R.id.mContentLayout);
        assertTrue(AppHost.waitFor(() -> content.getLoadEmptyView() != null && content.getLoadEmptyView().isShown()));
        assertTrue(!list.isShown());
        assertTrue(AppHost.texts(main).contains("拉萨 "));
    }
}
