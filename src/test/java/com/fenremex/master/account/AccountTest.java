/*
 * Runs each account job (register, log in, reset or change the password, rename, change the
 * avatar, log out) through the screens a user would take, against the local server. The Api handle
 * from AppHost.server().api() lets the tests read what the server holds: the last SMS code per
 * mobile, user records, and which uid a session id belongs to. setUp clears the in-memory login
 * and marks the app as not running, and each test takes a mobile from freshMobile so that users
 * made by other tests in the same JVM don't clash. Requests finish on other threads, so checks
 * wait through AppHost.waitFor or toastAfter before reading a result.
 */
package com.fenremex.master.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.app.config.Constants;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.SPUtil;
import com.fenremex.master.ui.activitys.account.ChangeNameActivity;
import com.fenremex.master.ui.activitys.account.ForgetPasswordActivity;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.account.UserInfoSettingActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;
import com.fenremex.master.ui.activitys.main.MainActivity;
import com.fenremex.master.ui.activitys.mine.ChangePasswordActivity;
import com.fenremex.master.ui.activitys.mine.SettingActivity;
import com.fenremex.master.ui.fragments.mine.MineFragment;
import com.fenremex.master.ui.fragments.zxcaptain.CaptainFragment;
import com.fenremex.master.ui.fragments.zxservice.RenovatedServiceFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, run from their screens as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counter behind freshMobile, seeded from the clock modulo 100000 (0 to 99999) so that
     * separate runs against one server start at different numbers.
     */
    private static int next = (int) (System.currentTimeMillis() % 100000);

    private Api api;

    @Before
    public void setUp() throws Exception {
        // The same handle is used by every helper and test in this class to read the server's
        // state.
        api = AppHost.server().api();
        Constants.appIsRunning = false;
        // Only the singleton's in-memory user is cleared; whatever doDaseLoginInfo wrote to
        // storage stays, which is what lets the test at its end re-read a saved login through
        // init.
        setLoginInMemory(null);
    }

    // ---- helpers ----

    /** A mobile no test has used in this JVM. */
    private static synchronized String freshMobile() {
        // The counter is folded into 10000000 to 99999998, so the suffix always has eight digits:
        // next = 12345 gives 10012345 and the mobile "13710012345", eleven digits in all;
        // synchronized keeps two callers from reading the same counter value.
        return "137" + String.format("%08d", 10000000 + (next++ % 89999999));
    }

    /** Forgets the in-memory login, as a new process would. */
    private static void setLoginInMemory(UserInfo info) throws Exception {
        // Writes the private mUserInfo field by reflection; null means no user is logged in for
        // isLogined and getUser.
        Field f = UserAccountManager.class.getDeclaredField("mUserInfo");
        f.setAccessible(true);
        f.set(UserAccountManager.getInstance(), info);
    }

    /** A user made on the server, not logged in here. */
    private UserInfo newUser(String mobile, String pwd, String name) {
        // Asks the server for a code first so that api.smsCode can read it back and register
        // accepts it; the returned user comes from the server and is not saved locally.
        assertEquals("SUCCESS", ApiAction.getVerifyCode(mobile, 1).code);
        UserInfo info = ApiAction.register(mobile, pwd, name, api.smsCode(mobile), "");
        assertEquals("SUCCESS", info.code);
        return info;
    }

    private UserInfo loggedIn(String mobile, String pwd, String name) {
        UserInfo info = newUser(mobile, pwd, name);
        // Saves the registered user as the local login without going through the login screen, so
        // tests that need a logged-in user start at the screen under test.
        UserAccountManager.getInstance().doSaveLoginInfo(info);
        return info;
    }

    /** The main screen on its Mine tab. */
    private static Activity mineTab() {
        // Starts the main screen with an empty intent and taps the Mine tab; the short idle lets
        // the fragment switch run before the header is read.
        Activity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);
        return main;
    }

    private static Fragment fragment(Activity main, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static String header(Activity main) {
        // Reads the Mine fragment's name line, which shows the nickname when logged in and the
        // click-to-login string otherwise; it throws if the fragment or its view is missing.
        return ((TextView) fragment(main, MineFragment.class).getView().findViewById(R.id.fragment_mine_name_tv)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Returns null when no toast has shown since the last ShadowToast.reset().
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the toast that follows a request shows. */
    private static String toastAfter(Runnable click) throws Exception {
        // The reset comes first so a toast left from an earlier step can't end the wait before
        // this click's reply arrives.
        ShadowToast.reset();
        click.run();
        AppHost.waitFor(() -> toast() != null);
        return toast();
    }

    private static Runnable click(final Activity a, final int id) {
        return () -> a.findViewById(id).performClick();
    }

    /** The screen's "确定" button, wired by the layout's android:onClick="define". */
    private static Runnable ok(final Activity a) {
        return () -> {
            // Breadth-first search from the window's decor view; the first Button whose text is
            // "确定" is clicked, and an AssertionError is thrown if the whole tree has none.
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
            views.add(a.getWindow().getDecorView());
            while (!views.isEmpty()) {
                android.view.View v = views.poll();
                if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
                    v.performClick();
                    return;
                }
                if (v instanceof android.view.ViewGroup) {
                    for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                        views.add(((android.view.ViewGroup) v).getChildAt(i));
                    }
                }
            }
            throw new AssertionError("no 确定 button");
        };
    }

    /**
     * Fetches a URL from the local server, fails unless it answers 200, and returns the whole body
     * read in 4 KB chunks.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    // ---- one test a job ----

    @Test
    public void registerFromTheMineTabWithTheSmsCode() throws Exception {
        String mobile = freshMobile();
        Activity main = mineTab();
        assertEquals(str(R.string.click_login), header(main));
        main.findViewById(R.id.fragment_mine_name_tv).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof Login_RegisterActivity);
        login.findViewById(R.id.layout_register_btn).performClick();
        AppHost.idle(500);
        assertTrue(login.findViewById(R.id.layout_register_phone_et).isShown());

        // the agreement link opens its page
        login.findViewById(R.id.layout_agree_tv).performClick();
        // Taking the agreement intent off the queue also keeps it from being seen by later follow
        // calls.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(str(R.string.user_agreement), web.getStringExtra("Title"));
        // The page at the intent's Url must exist on the server and contain the agreement title.
        assertTrue(new String(get(web.getStringExtra("Url")), "UTF-8").contains(str(R.string.user_agreement)));

        type(login, R.id.layout_register_phone_et, mobile);
        assertEquals(str(R.string.code_send_please_waite), toastAfter(click(login, R.id.layout_register_getcode_btn)));
        Button getCode = (Button) login.findViewById(R.id.layout_register_getcode_btn);
        AppHost.idle(1000);
        assertFalse(getCode.isEnabled());
        // One second after the code was sent the countdown reads between 50 and 59 seconds, so it
        // started from no more than 59 and the button stays disabled meanwhile.
        assertTrue(getCode.getText().toString().matches("5\\d秒"));
        String code = api.smsCode(mobile);
        assertNotNull(code);

        type(login, R.id.layout_register_code_et, code);
        type(login, R.id.layout_register_pwd_et, "secret1");
        type(login, R.id.layout_register_nickname_et, "新用户");
        ((CheckBox) login.findViewById(R.id.layout_agree_cb)).setChecked(true);
        // The agreement box is ticked, the code is the server's, and the password has six or more
        // characters, so registration goes through and the screen finishes.
        assertEquals(str(R.string.regisger_success), toastAfter(click(login, R.id.layout_register_define_btn)));
        AppHost.idle(200);
        assertTrue(login.isFinishing());

        Api.M user = api.user(mobile);
        assertEquals("新用户", user.s("name"));
        assertEquals("secret1", user.s("pwd"));
        // Registering also logs in: the session id the app kept belongs, on the server, to the new
        // user's uid.
        assertEquals(user.s("uid"), api.uidOfSid(UserAccountManager.getSid()));
        assertTrue(UserAccountManager.getInstance().isLogined());
        assertEquals("新用户", header(main));

        // the countdown ends after 60 s and the button may ask again
        AppHost.idle(60000);
        assertTrue(getCode.isEnabled());
        assertEquals(str(R.string.get_security_code), getCode.getText().toString());
    }

    @Test
    public void logInFromALoginRequiredRowThenTheNumberIsPrefilledAndKeptAcrossStarts() throws Exception {
        String mobile = freshMobile();
        newUser(mobile, "secret2", "老用户");
        Activity main = mineTab();
        // A row that needs a login opens the login screen while logged out; nothing has been
        // logged in during this test, so the phone field starts empty.
        main.findViewById(R.id.fragment_mine_faver).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof Login_RegisterActivity);
        assertEquals("", ((EditText) login.findViewById(R.id.layout_login_phone_et)).getText().toString());
        type(login, R.id.layout_login_phone_et, mobile);
        type(login, R.id.layout_login_pwd_et, "secret2");
        login.findViewById(R.id.layout_login_define).performClick();
        // The login screen finishes once the server has accepted the pair, and the Mine header
        // then shows the server's nickname.
        assertTrue(AppHost.waitFor(() -> login.isFinishing()));

        assertTrue(UserAccountManager.getInstance().isLogined());
        assertEquals(api.user(mobile).s("uid"), api.uidOfSid(UserAccountManager.getSid()));
        assertEquals("老用户", header(main));

        // the next login screen shows the last number
        main.findViewById(R.id.fragment_mine_name_tv).performClick(); // logged in: opens the profile
        assertTrue(AppHost.follow(main) instanceof UserInfoSettingActivity);
        Activity again = AppHost.start(Login_RegisterActivity.class, new Intent());
        // A fresh login screen fills the phone field with the number used at the last successful
        // login.
        assertEquals(mobile, ((EditText) again.findViewById(R.id.layout_login_phone_et)).getText().toString());

        // a new start of the process reads the saved login
        setLoginInMemory(null);
        // After the in-memory user is dropped, init rebuilds it from what doSaveLoginInfo stored,
        // so a new start of the process is logged in as the same mobile.
        UserAccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(mobile, UserAccountManager.getUser().mobile);
        assertEquals("老用户", header(mineTab()));
    }

    @Test
    public void logInWithThePasswordAsRegisteredWithSpacesAtItsEnds() throws Exception {
        String mobile = freshMobile();
        // The password is registered with a space at each end, and logging in with exactly that
        // string must succeed, so neither path may trim it differently.
        newUser(mobile, " secret9 ", "空格者");
        Activity login = AppHost.start(Login_RegisterActivity.class, new Intent());
        type(login, R.id.layout_login_phone_et, mobile);
        type(login, R.id.layout_login_pwd_et, " secret9 ");
        login.findViewById(R.id.layout_login_define).performClick();
        assertTrue(AppHost.waitFor(() -> login.isFinishing()));
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        String mobile = freshMobile();
        newUser(mobile, "oldpass", "忘记者");
        Activity login = AppHost.start(Login_RegisterActivity.class, new Intent());
        login.findViewById(R.id.layout_login_forget_pwd_tv).performClick();
        Activity forget = AppHost.follow(login);
        assertTrue(forget instanceof ForgetPasswordActivity);

        // This screen reuses the change-password ids: the phone field takes the mobile, the code
        // field the SMS code, and the password field the new password.
        type(forget, R.id.activity_change_phone_et, mobile);
        assertEquals(str(R.string.code_send_please_waite), toastAfter(click(forget, R.id.layout_register_getcode_btn)));
        AppHost.idle(1000);
        assertFalse(forget.findViewById(R.id.layout_register_getcode_btn).isEnabled());
        type(forget, R.id.activity_change_code_et, api.smsCode(mobile));
        type(forget, R.id.activity_change_pwd_et, "newpass");
        // The "确定" button is found by its text because the layout wires it through android:onClick
        // rather than an id the test can use.
        assertEquals(str(R.string.reset_success), toastAfter(ok(forget)));
        AppHost.idle(200);
        assertTrue(forget.isFinishing());
        assertEquals("newpass", api.user(mobile).s("pwd"));
        // The new password works for a direct API login, not only in the server record.
        assertEquals("SUCCESS", ApiAction.doLogin(mobile, "newpass").code);
    }

    @Test
    public void changeThePasswordFromTheSettings() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "before1", "改密者");
        Activity main = mineTab();
        main.findViewById(R.id.fragment_mine_set).performClick();
        Activity setting = AppHost.follow(main);
        assertTrue(setting instanceof SettingActivity);
        setting.findViewById(R.id.activity_setting_change_password).performClick();
        Activity change = AppHost.follow(setting);
        assertTrue(change instanceof ChangePasswordActivity);

        // On the change screen the fields hold, in order, the old password, the new one and its
        // repeat; the ids are shared with the reset screen.
        type(change, R.id.activity_change_phone_et, "before1");
        type(change, R.id.activity_change_code_et, "after12");
        type(change, R.id.activity_change_pwd_et, "after12");
        assertEquals(str(R.string.change_success), toastAfter(ok(change)));
        // A successful change finishes the screen by the time the toast shows, and the server
        // stores the new password.
        assertTrue(change.isFinishing());
        assertEquals("after12", api.user(mobile).s("pwd"));
    }

    @Test
    public void changeTheNicknameFromTheProfile() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret3", "旧名字");
        Activity main = mineTab();
        main.findViewById(R.id.fragment_mine_head_iv).performClick();
        Activity info = AppHost.follow(main);
        assertTrue(info instanceof UserInfoSettingActivity);
        // The profile lists the logged-in user's mobile among its visible texts.
        assertTrue(AppHost.texts(info).contains(mobile));

        info.findViewById(R.id.activity_user_info_nickname_rl).performClick();
        Intent asked = shadowOf(info).getNextStartedActivity();
        assertEquals(ChangeNameActivity.class.getName(), asked.getComponent().getClassName());
        // The intent the profile asked for is started by hand so the name screen gets the same
        // extras and shows the current name.
        ChangeNameActivity change = AppHost.start(ChangeNameActivity.class, asked);
        assertEquals("旧名字", change.name_edit.getText().toString());
        change.name_edit.setText("新名字");
        change.titleBarLayout.getRightTextView().performClick();
        // Tapping the title bar's right text sends the new name; the screen finishes with
        // RESULT_OK and the name under "NAME" only after the server replies.
        assertTrue(AppHost.waitFor(() -> change.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        Intent answer = shadowOf(change).getResultIntent();
        assertEquals("新名字", answer.getStringExtra("NAME"));

        // The result is delivered back to the profile by hand; handling it updates the profile
        // row, the server record and the local user, and after an idle the Mine header.
        shadowOf(info).receiveResult(asked, shadowOf(change).getResultCode(), answer);
        assertEquals("新名字", ((TextView) info.findViewById(R.id.activity_user_info_nickname_tv)).getText().toString());
        assertEquals("新名字", api.user(mobile).s("name"));
        assertEquals("新名字", UserAccountManager.getUser().name);
        AppHost.idle(100);
        assertEquals("新名字", header(main));
    }

    @Test
    public void leavingTheNameScreenBeforeTheReplyDropsTheReply() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret10", "走开者");
        // Built without an intent, the name screen is destroyed right after the save tap, before
        // the server reply comes back.
        ActivityController<ChangeNameActivity> c = Robolectric.buildActivity(ChangeNameActivity.class, new Intent()).setup();
        c.get().name_edit.setText("走开后");
        c.get().titleBarLayout.getRightTextView().performClick();
        c.pause().stop().destroy();
        // The wait gives the reply time to arrive; the result intent must still be null, so a
        // reply reaching a destroyed screen sets no result.
        AppHost.waitFor(() -> shadowOf(c.get()).getResultIntent() != null);
        assertNull(shadowOf(c.get()).getResultIntent());
    }

    /** The host's media store: it scans a file the app hands to the camera and names it by a content address. */
    public static class MediaHost extends ContentProvider {
        File scanned;
        Uri uri;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path it was handed so the test can write the camera's photo to that
            // file, and answers with a content address built from the path's hash under
            // Intent.EXTRA_STREAM.
            scanned = new File(arg);
            uri = Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode()));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * The remaining overrides return null, 0 or true and do nothing; only call is used by
         * these tests.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The crop screen's answer: the cropped square returned under "data". */
    private void answerCrop(Activity info) {
        // The crop request must be the camera crop action asking for 150 px output; the reply
        // hands back a 150 by 150 bitmap under "data", as a crop app would.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(150, crop.getIntExtra("outputX", 0));
        Intent answer = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, answer);
    }

    private void assertUploaded(Activity info, String mobile, String before) throws Exception {
        // Waits until the server's headImg differs from the value before the change and the local
        // user holds the same new address.
        assertTrue(AppHost.waitFor(() -> !before.equals(api.user(mobile).s("headImg"))
                && api.user(mobile).s("headImg").equals(UserAccountManager.getUser().headImg)));
        String url = api.user(mobile).s("headImg");
        // The new avatar is served from an upload path on the server and is not empty, and the
        // profile shows a bitmap in its head view.
        assertTrue(url, url.contains("/upload/"));
        assertTrue(get(url).length > 0);
        ImageView head = (ImageView) info.findViewById(R.id.activity_user_info_head_iv);
        assertTrue(head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changeTheAvatarFromTheGalleryAndFromTheCamera() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret4", "头像者");
        Activity main = mineTab();
        main.findViewById(R.id.fragment_mine_head_iv).performClick();
        Activity info = AppHost.follow(main);

        // Creating the provider under the media authority makes the camera path below go through
        // MediaHost.call, which records the file and its address.
        MediaHost media = Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY).get();

        // gallery
        String before = api.user(mobile).s("headImg");
        info.findViewById(R.id.activity_user_info_head).performClick();
        // Tapping the head row shows a picker dialog; choosing photos closes it and starts a pick
        // intent.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.dialog_ll_photos).performClick();
        assertFalse(picker.isShowing());
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a gallery content address; the screen then asks for a crop of
        // it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answerCrop(info);
        assertUploaded(info, mobile, before);

        // camera: the photo is written where the code asked for it
        before = api.user(mobile).s("headImg");
        info.findViewById(R.id.activity_user_info_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ll_camera).performClick();
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Android hands the camera a media content address for the file the code named
        assertEquals(media.uri, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Stands in for the camera by writing a 64 by 48 JPEG to that file; the capture result
        // carries no intent because the photo is already in place.
        FileOutputStream photo = new FileOutputStream(media.scanned);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        answerCrop(info);
        assertUploaded(info, mobile, before);
        // the Mine tab header loads the new avatar
        String url = api.user(mobile).s("headImg");
        // The Mine header loading the new avatar is seen through the image loader's memory cache
        // holding a bitmap for the new address.
        assertTrue(AppHost.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).isEmpty()));
    }

    @Test
    public void theAvatarDialogKeepsOnePhotoFileAndACropWithoutAPictureUploadsNothing() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret11", "头像二");
        Activity info = AppHost.start(UserInfoSettingActivity.class, new Intent());
        MediaHost media = Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY).get();
        File[] photos = new File[2];
        Intent capture = null;
        // Two camera rounds without an answer in between; the second must delete the first round's
        // file, and both file names have the same length.
        for (int i = 0; i < 2; i++) {
            info.findViewById(R.id.activity_user_info_head).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ll_camera).performClick();
            capture = shadowOf(info).getNextStartedActivity();
            new FileOutputStream(photos[i] = media.scanned).close(); // the camera's photo
        }
        assertFalse(photos[0].exists());
        assertEquals(photos[0].getName().length(), photos[1].getName().length());
        // the crop answers with no picture under "data"
        String before = api.user(mobile).s("headImg");
        // The last capture is answered, then the crop it starts is answered with only outputX and
        // no "data" bitmap; after an idle the server's avatar is unchanged.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
        AppHost.idle(500);
        assertEquals(before, api.user(mobile).s("headImg"));
    }

    @Test
    public void logOutAfterTheConfirmDialog() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret5", "退出者");
        // The session id is kept so the test can check that logging out removes it on the server,
        // not only locally.
        String sid = UserAccountManager.getSid();
        assertNotNull(api.uidOfSid(sid));
        Activity main = mineTab();
        assertEquals("退出者", header(main));
        main.findViewById(R.id.fragment_mine_set).performClick();
        Activity setting = AppHost.follow(main);
        setting.findViewById(R.id.activitty_setting_loginout_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The confirm dialog shows the logout question and the logout label on its second button,
        // which confirms.
        assertEquals(str(R.string.sure_logout), ((TextView) confirm.findViewById(R.id.base_dialog_message_tv)).getText().toString());
        assertEquals(str(R.string.loginout), ((Button) confirm.findViewById(R.id.base_dialog_button2)).getText().toString());
        confirm.findViewById(R.id.base_dialog_button2).performClick();
        assertTrue(AppHost.waitFor(() -> setting.isFinishing()));

        // After logout the server has forgotten the session, the local login and sid are gone, and
        // the Mine header shows the click-to-login text and the default head image.
        assertNull(api.uidOfSid(sid));
        assertFalse(UserAccountManager.getInstance().isLogined());
        assertNull(UserAccountManager.getSid());
        AppHost.idle(100);
        assertEquals(str(R.string.click_login), header(main));
        ImageView head = (ImageView) fragment(main, MineFragment.class).getView().findViewById(R.id.fragment_mine_head_iv);
        assertEquals(R.mipmap.icon_defualt_head, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    // ---- rules and error paths ----

    @Test
    public void loginRequiredBranchesOpenTheLoginWhenLoggedOut() {
        Activity main = mineTab();
        // While logged out, each of these Mine rows, the Mine title's left area, and the right
        // title on the service and captain tabs must start the login screen; the resource entry
        // name in each assertion tells which row failed.
        int[] rows = {R.id.fragment_mine_faver, R.id.fragment_mine_coupons, R.id.fragment_mine_appointment,
                R.id.fragment_mine_renovated, R.id.fragment_mine_settled, R.id.fragment_mine_invitation,
                R.id.fragment_mine_head_iv, R.id.fragment_mine_name_tv};
        for (int id : rows) {
            main.findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id),
                    Login_RegisterActivity.class.getName(), next.getComponent().getClassName());
        }
        fragment(main, MineFragment.class).getView().findViewById(R.id.title_left_click_area_rl).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        fragment(main, RenovatedServiceFragment.class).getView().findViewById(R.id.title_right_tv).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_caption_rl).performClick();
        AppHost.idle(100);
        // Drains every intent the captain tab started so the next check sees only the one started
        // by its title tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the captain tab may first ask for a city
        }
        fragment(main, CaptainFragment.class).getView().findViewById(R.id.title_right_tv).performClick();
        assertEquals(Login_RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_mine_rl).performClick();
        AppHost.idle(100);

        // the settings screen asks for a login instead, and offers no logout
        main.findViewById(R.id.fragment_mine_set).performClick();
        Activity setting = AppHost.follow(main);
        setting.findViewById(R.id.activity_setting_change_password).performClick();
        // Logged out, the change-password row starts nothing and toasts a login request instead,
        // and the logout button is not shown.
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals(str(R.string.please_login), toast());
        assertFalse(setting.findViewById(R.id.activitty_setting_loginout_btn).isShown());
    }

    @Test
    public void registerRefusesBadFieldsAWrongCodeAndAKnownMobile() throws Exception {
        String known = freshMobile();
        newUser(known, "secret6", "已注册");
        String mobile = freshMobile();
        Activity login = AppHost.start(Login_RegisterActivity.class, new Intent());
        login.findViewById(R.id.layout_register_btn).performClick();
        AppHost.idle(500);

        // a short number sends no code
        type(login, R.id.layout_register_phone_et, "1380013");
        login.findViewById(R.id.layout_register_getcode_btn).performClick();
        AppHost.idle(500);
        assertNull(api.smsCode("1380013"));
        assertTrue(login.findViewById(R.id.layout_register_getcode_btn).isEnabled());

        // a registered number gets no code
        type(login, R.id.layout_register_phone_et, known);
        // A registered number gets the already-registered toast, the server's stored code for it
        // stays the one from newUser, and no countdown starts.
        String sentBefore = api.smsCode(known);
        assertEquals(str(R.string.your_number_is_registered), toastAfter(click(login, R.id.layout_register_getcode_btn)));
        assertEquals(sentBefore, api.smsCode(known));
        assertTrue(login.findViewById(R.id.layout_register_getcode_btn).isEnabled());

        type(login, R.id.layout_register_phone_et, mobile);
        toastAfter(click(login, R.id.layout_register_getcode_btn));
        String code = api.smsCode(mobile);
        type(login, R.id.layout_register_pwd_et, "abc12");
        type(login, R.id.layout_register_nickname_et, "某人");

        // empty code: nothing is sent
        ShadowToast.reset();
        login.findViewById(R.id.layout_register_define_btn).performClick();
        AppHost.idle(500);
        assertNull(toast());
        // short password
        type(login, R.id.layout_register_code_et, code);
        // The checks run in order: a five-character password is refused first, then an unticked
        // agreement, and only then is a request sent.
        assertEquals(str(R.string.password_least_six), toastAfter(click(login, R.id.layout_register_define_btn)));
        // the agreement is not ticked
        ((CheckBox) login.findViewById(R.id.layout_agree_cb)).setChecked(false);
        type(login, R.id.layout_register_pwd_et, "abc123");
        assertEquals(str(R.string.please_agree_user_agreement), toastAfter(click(login, R.id.layout_register_define_btn)));
        // a wrong code
        ((CheckBox) login.findViewById(R.id.layout_agree_cb)).setChecked(true);
        // Picks a six-digit code that differs from the real one: "000000" unless that is the code,
        // otherwise "111111"; the server refuses it, so no user exists and nobody is logged in.
        type(login, R.id.layout_register_code_et, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误或已过期", toastAfter(click(login, R.id.layout_register_define_btn)));
        assertNull(api.user(mobile));
        assertFalse(UserAccountManager.getInstance().isLogined());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        String mobile = freshMobile();
        newUser(mobile, "secret7", "登录者");
        Activity login = AppHost.start(Login_RegisterActivity.class, new Intent());
        type(login, R.id.layout_login_phone_et, mobile);
        ShadowToast.reset();
        // An empty password shows no toast, so no request was sent; a wrong password and an
        // unregistered number each show the server's message and leave the screen open.
        login.findViewById(R.id.layout_login_define).performClick();
        AppHost.idle(500);
        assertNull(toast());
        type(login, R.id.layout_login_pwd_et, "wrong77");
        assertEquals("密码错误", toastAfter(click(login, R.id.layout_login_define)));
        type(login, R.id.layout_login_phone_et, freshMobile());
        assertEquals("该手机号未注册", toastAfter(click(login, R.id.layout_login_define)));
        assertFalse(UserAccountManager.getInstance().isLogined());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordScreensRefuseAWrongCodeAShortPasswordAndAWrongOldOne() throws Exception {
        String mobile = freshMobile();
        loggedIn(mobile, "secret8", "改密者二");

        Activity forget = AppHost.start(ForgetPasswordActivity.class, new Intent());
        type(forget, R.id.activity_change_phone_et, mobile);
        toastAfter(click(forget, R.id.layout_register_getcode_btn));
        String code = api.smsCode(mobile);
        type(forget, R.id.activity_change_code_et, code);
        // On the reset screen a five-character password is refused before the code is checked; the
        // wrong code is then refused by the server, and the stored password stays "secret8".
        type(forget, R.id.activity_change_pwd_et, "short");
        assertEquals(str(R.string.password_least_six), toastAfter(ok(forget)));
        type(forget, R.id.activity_change_code_et, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.activity_change_pwd_et, "longer1");
        assertEquals("验证码错误或已过期", toastAfter(ok(forget)));
        assertEquals("secret8", api.user(mobile).s("pwd"));

        Activity change = AppHost.start(ChangePasswordActivity.class, new Intent());
        // On the change screen the new password and its repeat must match before any request; a
        // wrong old password is then refused by the server, and the screen stays open.
        type(change, R.id.activity_change_phone_et, "secret8");
        type(change, R.id.activity_change_code_et, "abcdef1");
        type(change, R.id.activity_change_pwd_et, "abcdef2");
        assertEquals(str(R.string.pwd_no_same), toastAfter(ok(change)));
        type(change, R.id.activity_change_phone_et, "notmine");
        type(change, R.id.activity_change_code_et, "abcdef2");
        assertEquals("原密码错误", toastAfter(ok(change)));
        assertEquals("secret8", api.user(mobile).s("pwd"));
        assertFalse(change.isFinishing());

        ChangeNameActivity name = AppHost.start(ChangeNameActivity.class, new Intent());
        // A name of spaces alone is refused with the please-enter-a-nickname toast, and the
        // server's name stays as it was.
        name.name_edit.setText("  ");
        assertEquals(str(R.string.please_input_nickname), toastAfter(() -> name.titleBarLayout.getRightTextView().performClick()));
        assertEquals("改密者二", api.user(mobile).s("name"));
    }
}
