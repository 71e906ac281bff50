/*
 * Robolectric tests of the city chooser. They fake the device's network location through the
 * LocationManager shadow and open ChoiceCityActivity either from the main screen's city button or
 * directly. They check the located-city button, the hot and lettered city lists, the A-Z bar with
 * its floating letter, and what a chosen city writes to CacheCityManager and shows on the main
 * screen. setUp resets the cached city to 深圳市 so each test starts from the same choice.
 */
package com.fenremex.master.gui.city;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.control.LocationControlManager;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.gui.main.MainTabActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoiceCityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        CacheCityManager.getInstance().setLastCity("深圳市");
    }

    /** The device's network location. */
    static void locate(double lat, double lon) {
        // Only the network provider's last known location is set, stamped with the current time;
        // the GPS provider is left as it was.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** A finger on the A-Z bar at that letter, then lifted. */
    static void touchLetter(View bar, char letter) {
        // Each letter gets 1/26 of the bar's height, and the touch lands in the middle of its
        // slot. For a 520-pixel bar, 'G' (index 6) gives y = 20 * 6.5 = 130.
        float y = bar.getHeight() / 26f * (letter - 'A' + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later, at the same point, make a tap on that letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    /**
     * Searches only the rows currently laid out as children, so it finds a city only while it is
     * on screen and returns null otherwise.
     */
    static TextView cityRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.cityName);
            if (t != null && name.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void locatedHotAndLetteredCitiesThenTheMastersOfTheChosenOne() throws Exception {
        locate(39.90, 116.40);
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        final ListView masters = (ListView) main.findViewById(R.id.mListView);
        // The main list first loads the masters of the cached city, 11 of them, before the city is
        // changed.
        assertTrue(AppHost.waitFor(() -> masters.getAdapter() != null && masters.getAdapter().getCount() == 11));

        main.findViewById(R.id.cityButton).performClick();
        final ChoiceCityActivity choice = (ChoiceCityActivity) AppHost.follow(main);
        AppHost.idle(50);
        List<String> texts = AppHost.texts(choice);
        assertTrue(texts.contains("当前定位城市"));
        // The coordinates set above come back as 北京市 on the located-city button.
        assertEquals("北京市", ((TextView) choice.findViewById(R.id.button)).getText().toString());
        // the fix was cached: a new start reads it back
        LocationControlManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("北京市", LocationControlManager.getInstance().getLastLocation().aMapLocation.getCity());
        assertTrue(texts.contains("上海市"));
        assertTrue(texts.contains("杭州市"));

        // the A-Z bar: "G" brings its cities to the top, the letter shows and then goes
        touchLetter(choice.slideBar, 'G');
        AppHost.idle(50);
        // After the jump, the first visible row is the first city under G.
        assertEquals("广州市", ((TextView) choice.mListView.getChildAt(0).findViewById(R.id.cityName)).getText().toString());
        assertEquals("G", choice.float_letter.getText().toString());
        assertTrue(choice.float_letter.isShown());
        // The floating letter hides itself: 1.5 s later it is GONE.
        AppHost.idle(1500);
        assertEquals(View.GONE, choice.float_letter.getVisibility());

        // a city from the list: saved, shown on the main screen, its masters listed
        cityRow(choice.mListView, "广州市").performClick();
        assertTrue(choice.isFinishing());
        assertEquals("广州市", CacheCityManager.getInstance().getLastCity());
        // The main screen shows the chosen city minus its last character, followed by a space: 广州市
        // becomes "广州 ".
        assertEquals("广州 ", ((TextView) main.findViewById(R.id.cityTextView)).getText().toString());
        // The master list reloads for the new city, which has 3 masters.
        assertTrue(AppHost.waitFor(() -> masters.getAdapter().getCount() == 3));
    }

    @Test
    public void noLocationRetriesAndLettersWithoutCities() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers returning null, the chooser has no location and offers a retry on
        // its button.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ChoiceCityActivity choice = AppHost.start(ChoiceCityActivity_.class, new Intent());
        AppHost.idle(50);
        assertTrue(AppHost.texts(choice).contains("未定位到城市，请选择"));
        TextView button = (TextView) choice.findViewById(R.id.button);
        assertEquals("重新定位", button.getText().toString());

        // located on the retry; the located city is chosen with one tap
        locate(31.23, 121.47);
        button.performClick();
        AppHost.idle(50);
        assertTrue(AppHost.texts(choice).contains("当前定位城市"));
        assertEquals("上海市", button.getText().toString());

        // a letter no city starts with leaves the list where it was
        int first = choice.mListView.getFirstVisiblePosition();
        touchLetter(choice.slideBar, 'V');
        AppHost.idle(50);
        assertEquals(first, choice.mListView.getFirstVisiblePosition());

        // Once located, tapping the button chooses that city and closes the chooser.
        button.performClick();
        assertTrue(choice.isFinishing());
        assertEquals("上海市", CacheCityManager.getInstance().getLastCity());
    }

    @Test
    public void eachVisitClosesTheCityDatabase() throws Exception {
        for (int i = 0; i < 2; i++) {
            AppHost.start(ChoiceCityActivity_.class, new Intent()).finish();
        }
        // After two visits, the SQLiteDebug database list must hold no entry named after
        // china_city, so each visit closes what it opened.
        for (SQLiteDebug.DbStats db : SQLiteDebug.getDatabaseInfo().dbStats) {
            assertFalse(db.dbName, db.dbName.contains("china_city"));
        }
    }
}
