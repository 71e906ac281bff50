/*
 * Exercises the app's version check against the test server, both when the main screen starts and
 * from the settings screen. updateDialog() waits for the latest shown dialog and returns it only
 * if its title is the has_update string, so any other dialog counts as none. The first test taps
 * the dialog's download button, waits for the install intent, and reads the saved apk from the app
 * cache path. The second starts offline so that no version is known, opens settings, then
 * relaunches online and checks that the settings screen, still open, updated its version row.
 * Setup clears the VersionManager singleton's stored info, and teardown restores the proxy.
 */
package com.fenremex.master.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.activitys.mine.SettingActivity;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at start and from the settings' version row; the update download and install. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Constants.appIsRunning = false;
        // the version manager is a singleton: no version known from an earlier test
        ReflectionHelpers.setField(VersionManager.getInstance(), "info", null);
    }

    @After
    public void online() throws Exception {
        NetHelp.online();
    }

    /** The update dialog once it shows, or null. */
    private static BaseDialog updateDialog(Activity owner) throws Exception {
        // The wait's result is ignored; it only gives the dialog time to appear, and the checks
        // below decide what is returned.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Also null when the wait timed out with no dialog, or with a dialog that is not showing.
        if (!(d instanceof BaseDialog) || !d.isShowing()) {
            return null;
        }
        TextView title = (TextView) d.findViewById(R.id.base_dialog_title_tv);
        // Null as well for a BaseDialog with another title, so an unrelated dialog is never taken
        // for the update prompt.
        return owner.getString(R.string.has_update).equals(title.getText().toString()) ? (BaseDialog) d : null;
    }

    @Test
    public void aNewerVersionAtStartShowsTheDialogAndDownloadNowSavesAndInstallsTheApk() throws Exception {
        // Deleted first, so the bytes read at the end come from this download and not from a file
        // left by an earlier run.
        File apk = new File(SystemUtility.getAppCachePath() + "new.apk");
        apk.delete();
        Activity main = AppHost.start(MainActivity.class, new Intent());
        BaseDialog dialog = updateDialog(main);
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(R.id.base_dialog_message_tv)).getText().toString();
        // The message carries the server's notes for the new version; passing it to assertTrue
        // shows the text if the check fails.
        assertTrue(message, message.contains("新增工长团队展示"));

        // button2 starts the download: the dialog closes and the start_download toast appears.
        dialog.findViewById(R.id.base_dialog_button2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());
        final Intent[] install = new Intent[1];
        // The lambda can only capture effectively final locals, so it stores the first started
        // activity it sees in a one-element array.
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("file://" + apk.getPath(), install[0].getData().toString());
        byte[] saved = Files.readAllBytes(apk.toPath());
        // The saved file is 22 bytes and begins with the zip signature PK; the length check
        // catches a partly written file.
        assertEquals(22, saved.length);
        assertEquals('P', saved[0]);
        assertEquals('K', saved[1]);
    }

    @Test
    public void theSettingsVersionRowLearnsOfANewVersionAndOpensTheDialog() throws Exception {
        // the first start finds no network: no version is known when the settings screen opens
        NetHelp.offline();
        Activity main = AppHost.start(MainActivity.class, new Intent());
        // One second of real time in 50 ms steps, idling the looper each time, so the failed check
        // has finished before anything is asserted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.idle(10);
        }
        // No prompt: the check at start could not reach the server.
        assertTrue(updateDialog(main) == null);
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.fragment_mine_set).performClick();
        final Activity settings = AppHost.follow(main);
        assertTrue(settings instanceof SettingActivity);
        TextView tip = (TextView) settings.findViewById(R.id.activity_setting_vsersion_tip_tv);
        View row = settings.findViewById(R.id.activity_setting_check_version);
        // With no version known, the row reads the_latest_version and has no click listener, so a
        // tap on it would do nothing.
        assertEquals(settings.getString(R.string.the_latest_version), tip.getText().toString());
        assertFalse(row.hasOnClickListeners());

        // the network is back and the app is started again from the launcher: its check finds version 1.1
        NetHelp.online();
        // launch goes through the splash screen again, and follow returns the main screen it
        // opens; this start's check reaches the server.
        Activity again = AppHost.follow(AppHost.launch());
        assertTrue(again instanceof MainActivity);
        BaseDialog dialog = updateDialog(again);
        assertNotNull(dialog);
        // button1 closes the prompt; the test only needs it gone before looking at settings.
        dialog.findViewById(R.id.base_dialog_button1).performClick();
        assertFalse(dialog.isShowing());

        // the open settings screen heard of it: its row shows the new version and opens the dialog
        assertEquals("v1.1", tip.getText().toString());
        // tip was looked up before the relaunch, so its new text, together with the now visible
        // icon, shows that the existing settings instance was updated.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.activity_setting_vsersion_tip_iv).getVisibility());
        // The row now has a listener, and its click opens a new update dialog that is checked
        // below to be a different object from the one closed.
        row.performClick();
        assertNotNull(updateDialog(settings));
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }
}
