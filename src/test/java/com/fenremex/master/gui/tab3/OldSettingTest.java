/*
 * Robolectric tests of the settings screen: feedback, the update check with its download and
 * install, a second tap during the check, and the messages each screen shows without the server.
 * OldHost sets up before each test and settles after it. archiveHolds() programs the shadow
 * package manager with the installed app's signature and with what the file at apk would parse to.
 * checkAndDownload() drives the settings until that file exists, and the tests then watch for an
 * install Intent or for the file being deleted.
 */
package com.fenremex.master.gui.tab3;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.fenremex.base.util.AppProperty;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.control.UpdateManager;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.OldHost;
import com.fenremex.master.gui.account.LoginActivity_;
import com.fenremex.master.gui.account.RegisterActivity_;
import com.fenremex.master.gui.main.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Api;

import static com.fenremex.master.gui.OldHost.clickForToast;
import static com.fenremex.master.gui.OldHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest generation's settings, feedback and update check against the server's old paths. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        OldHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // The update download is written to this path, and the tests poll it.
        apk = new File(AppProperty.getAppSDPath() + "new.apk");
    }

    @After
    public void tearDown() throws Exception {
        OldHost.settle();
    }

    /** What the system's package parser would read from the downloaded archive. */
    private void archiveHolds(String pkg, String signature) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed app gets a fixed signature; the downloaded archive is compared with it, so
        // passing the same value installs and any other value refuses.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("3082aa01")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature(signature)};
        // The archive info is keyed by the file's absolute path, so a parse of that file returns
        // it.
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /** From the settings: the check, its dialog, and "update now"; returns once the package is downloaded. */
    private void checkAndDownload() throws Exception {
        Activity settings = AppHost.start(SettingActivity_.class, new Intent());
        settings.findViewById(R.id.updateLayout).performClick();
        // The dialog shown at once is the check's dialog; its text becomes the update offer when
        // the reply arrives.
        assertTrue(OldHost.dialog() instanceof DialogUtil.cDialog && OldHost.dialog().isShowing());
        assertTrue(AppHost.waitFor(() -> OldHost.dialogTexts().contains("有更新")));
        assertTrue(OldHost.dialogTexts().contains("1. 新增工长团队展示\n2. 修复已知问题"));
        OldHost.dialog().findViewById(R.id.myDialogOk).performClick();
        assertEquals("后台开始下载...", ShadowToast.getTextOfLatestToast());
        // the check on the archive runs on the main looper, so the file stays until the looper runs
        for (int i = 0; i < 400 && !apk.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(apk.exists());
    }

    @Test
    public void feedbackFromTheSettings() throws Exception {
        Activity settings = AppHost.start(SettingActivity_.class, new Intent());
        settings.findViewById(R.id.feedbackLayout).performClick();
        Activity feedback = AppHost.follow(settings);
        assertTrue(feedback instanceof FeedBackActivity_);
        // The nanoTime suffix makes the text unique, so the search below finds this submission and
        // not an earlier one.
        String text = "希望增加工地直播 " + System.nanoTime();
        type(feedback, R.id.feedbackEditText, text);
        assertEquals("提交成功", clickForToast(feedback, R.id.feedbackButton));
        assertTrue(feedback.isFinishing());
        boolean stored = false;
        for (Api.M f : AppHost.server().api().feedback()) {
            // The |= keeps a match from any entry; the content and the device UUID must both
            // agree.
            stored |= text.equals(f.s("content")) && AppProperty.getUUID().equals(f.s("who"));
        }
        assertTrue(stored);
    }

    @Test
    public void updateCheckDownloadsAndInstallsAPackageSignedAsTheApp() throws Exception {
        archiveHolds(app.getPackageName(), "3082aa01");
        checkAndDownload();
        Intent[] install = new Intent[1];
        // A one-slot array stores the Intent, because the lambda cannot assign a local variable.
        // The wait is needed because the install starts only after the looper runs the archive
        // check.
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("file://" + apk, install[0].getDataString());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void updateCheckRefusesOtherPackagesAndSaysWhenUpToDate() throws Exception {
        // the server's stand-in archive is no package of this app: deleted, not installed
        checkAndDownload();
        // With no archive info registered for the path, the download is deleted and no activity
        // starts.
        assertTrue(AppHost.waitFor(() -> !apk.exists()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // this app's package with another signature: the same
        archiveHolds(app.getPackageName(), "3082bb02");
        checkAndDownload();
        assertTrue(AppHost.waitFor(() -> !apk.exists()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // installed as the server's latest version: the check says so, and offers nothing
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        UpdateManager.getInstance().init(app);
        Activity settings = AppHost.start(SettingActivity_.class, new Intent());
        assertEquals("已是最新版本", clickForToast(settings, R.id.updateLayout));
        assertFalse(OldHost.dialogTexts().contains("有更新"));

        Activity feedback = AppHost.start(FeedBackActivity_.class, new Intent());
        // An empty feedback gets a toast and the screen stays open.
        assertEquals("内容不能为空", clickForToast(feedback, R.id.feedbackButton));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aSecondTapDuringTheCheckLeavesNoLoadingDialogUp() throws Exception {
        Activity settings = AppHost.start(SettingActivity_.class, new Intent());
        settings.findViewById(R.id.updateLayout).performClick();
        Dialog loading = OldHost.dialog();
        // A second tap while the check runs only gives a toast.
        assertEquals("正在检测版本中，请稍等", clickForToast(settings, R.id.updateLayout));
        assertTrue(AppHost.waitFor(() -> !UpdateManager.getInstance().isChecking));
        // The loading dialog from the first tap must be closed once the check ends.
        assertFalse(loading.isShowing());
    }

    @Test
    public void withoutTheServerEachScreenSaysSo() throws Exception {
        String mobile = OldHost.newUser("陈女士", "pass123");
        OldHost.login(mobile, "pass123");
        MainTabActivity main = OldHost.mineTab();
        // Each screen in the block is driven while the server cannot be reached.
        OldHost.withoutServer(() -> {
            assertEquals("网络异常，退出登录失败", clickForToast(main.findViewById(R.id.logoutbutton)));
            // A failed logout leaves the user logged in.
            assertTrue(UserAccountManager.getInstance().isLogined());

            Activity login = AppHost.start(LoginActivity_.class, new Intent());
            type(login, R.id.uPassText, "pass123");
            assertEquals("登录失败", clickForToast(login, R.id.uLoginButton));

            Activity reg = AppHost.start(RegisterActivity_.class, new Intent());
            // A mobile number that has not been registered, so the attempt reaches the send step.
            type(reg, R.id.uPhoneText, OldHost.freshMobile());
            assertEquals("发送失败，请稍后再试", clickForToast(reg, R.id.validateButton));

            Activity feedback = AppHost.start(FeedBackActivity_.class, new Intent());
            type(feedback, R.id.feedbackEditText, "离线反馈");
            assertEquals("网络出错，请稍后再试", clickForToast(feedback, R.id.feedbackButton));
            assertFalse(feedback.isFinishing());

            Activity settings = AppHost.start(SettingActivity_.class, new Intent());
            assertEquals("网络出错，请请稍重试", clickForToast(settings, R.id.updateLayout));
        });
    }
}
