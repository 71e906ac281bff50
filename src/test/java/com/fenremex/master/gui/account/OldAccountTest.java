package com.fenremex.master.gui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.OldHost;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.gui.main.MainTabActivity_;
import com.fenremex.master.gui.tab3.MineFragment;
import com.fenremex.master.gui.tab3.SettingActivity_;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Api;

import static com.fenremex.master.gui.OldHost.clickForToast;
import static com.fenremex.master.gui.OldHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest generation's account screens against the server's old paths. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {

    @Before
    public void setUp() throws Exception {
        OldHost.setUp();
    }

    @After
    public void tearDown() throws Exception {
        OldHost.settle();
    }

    private static Api api() throws Exception {
        return AppHost.server().api();
    }

    private static MineFragment mine(MainTabActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        return null;
    }

    @Test
    public void registerWithAnSmsCodeThenTheProgramLogsIn() throws Exception {
        String mobile = OldHost.freshMobile();
        Activity reg = AppHost.start(RegisterActivity_.class, new Intent());
        type(reg, R.id.uPhoneText, mobile);
        assertEquals("发送成功，请查收短信", clickForToast(reg, R.id.validateButton));
        AppHost.idle(100);
        Button validate = (Button) reg.findViewById(R.id.validateButton);
        assertEquals("60S", validate.getText().toString());
        assertFalse(validate.isEnabled());

        type(reg, R.id.uNickNameText, "新业主");
        type(reg, R.id.uCodeText, api().smsCode(mobile));
        type(reg, R.id.uPassText, "secret1");
        assertEquals("注册成功", clickForToast(reg, R.id.uLoginButton));
        assertTrue(reg.isFinishing());
        assertEquals("新业主", api().user(mobile).s("name"));
        assertTrue(UserAccountManager.getInstance().isLogined());
        MainTabActivity main = (MainTabActivity) AppHost.follow(reg);
        main.radio2.performClick();
        AppHost.idle(500);
        assertTrue(AppHost.texts(main).contains("+" + mobile));

        // the program's login page logs the same user in
        Activity login = AppHost.start(Login_RegisterActivity.class, new Intent());
        type(login, R.id.layout_login_phone_et, mobile);
        type(login, R.id.layout_login_pwd_et, "secret1");
        login.findViewById(R.id.layout_login_define).performClick();
        assertTrue(AppHost.waitFor(() -> com.fenremex.master.business.manager.UserAccountManager.getInstance().isLogined()));
    }

    @Test
    public void loginFromTheMineTab() throws Exception {
        String mobile = OldHost.newUser("王先生", "pass123");
        MainTabActivity main = OldHost.mineTab();
        mine(main).loginText.performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity_);
        type(login, R.id.uPhoneText, mobile);
        type(login, R.id.uPassText, "pass123");
        assertEquals("登录成功", clickForToast(login, R.id.uLoginButton));
        assertTrue(login.isFinishing());
        MineFragment mine = mine(main);
        assertEquals("王先生", mine.nameTextView.getText().toString());
        assertEquals("+" + mobile, mine.phoneTextView.getText().toString());
        assertTrue(mine.exitText.isShown());
        assertEquals(api().user(mobile).s("uid"),
                api().uidOfSid(UserAccountManager.getInstance().getLoginInfo().getData().getSid()));

        // the next time the login page offers the same number
        Activity again = AppHost.start(LoginActivity_.class, new Intent());
        assertEquals(mobile, ((LoginActivity) again).mPhoneText.getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String mobile = OldHost.newUser("赵女士", "oldpass");
        Activity forget = AppHost.start(ForgetPasswordActivity_.class, new Intent());
        type(forget, R.id.uPhoneText, mobile);
        assertEquals("发送成功，请查收短信", clickForToast(forget, R.id.validateButton));
        type(forget, R.id.uCodeText, api().smsCode(mobile));
        type(forget, R.id.uPassText, "newpass");
        assertEquals("修改密码成功", clickForToast(forget, R.id.submitText));
        assertTrue(forget.isFinishing());
        assertEquals("newpass", api().user(mobile).s("pwd"));
        OldHost.login(mobile, "newpass");
    }

    @Test
    public void anSmsReplyAfterTheScreenClosedIsDropped() throws Exception {
        String mobile = OldHost.newUser("孙先生", "pass123");
        ActivityController<ForgetPasswordActivity_> c = Robolectric.buildActivity(ForgetPasswordActivity_.class, new Intent()).setup();
        type(c.get(), R.id.uPhoneText, mobile);
        ShadowToast.reset();
        synchronized (api()) {
            c.get().findViewById(R.id.validateButton).performClick();
            c.pause().stop().destroy();
        }
        OldHost.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void changePasswordFromTheSettings() throws Exception {
        String mobile = OldHost.newUser("钱先生", "first1");
        OldHost.login(mobile, "first1");
        Activity settings = AppHost.start(SettingActivity_.class, new Intent());
        settings.findViewById(R.id.changPassword).performClick();
        Activity change = AppHost.follow(settings);
        assertTrue(change instanceof ChangePasswordActivity_);
        type(change, R.id.oldpasswordEditText, "first1");
        type(change, R.id.passwordEditText, "second2");
        type(change, R.id.realpasswordEditText, "second2");
        assertEquals("修改密码成功", clickForToast(change, R.id.sumbitTextView));
        assertEquals("second2", api().user(mobile).s("pwd"));
        assertTrue(change.isFinishing());
        assertTrue(AppHost.follow(change) instanceof LoginActivity_);
    }

    @Test
    public void changeDataWithANewAvatarFromTheMineTab() throws Exception {
        String mobile = OldHost.newUser("孙先生", "pass123");
        OldHost.login(mobile, "pass123");
        String oldHead = api().user(mobile).s("headImg");
        MainTabActivity main = OldHost.mineTab();
        mine(main).headImageView.performClick();
        Activity data = AppHost.follow(main);
        assertTrue(data instanceof ChangeDataActivity_);
        assertEquals("孙先生", ((ChangeDataActivity) data).nickNameText.getText().toString());

        // a photo from the gallery, cropped to 168 x 168
        data.findViewById(R.id.headImageView).performClick();
        OldHost.dialog().findViewById(R.id.ll_photos).performClick();
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(168, crop.getIntExtra("outputX", 0));
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(168, 168, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, ((ChangeDataActivity) data).headImageText.getVisibility());

        type(data, R.id.uNickNameText, "孙老板");
        data.findViewById(R.id.submitText).performClick();
        assertTrue(AppHost.waitFor(() -> OldHost.dialogTexts().contains("修改资料成功")));
        Api.M user = api().user(mobile);
        assertEquals("孙老板", user.s("name"));
        assertNotEquals(oldHead, user.s("headImg"));
        assertTrue(user.s("headImg").contains("/upload/"));
        // the mine tab shows the new name; the login keeps its sid
        assertEquals("孙老板", mine(main).nameTextView.getText().toString());
        assertEquals(user.s("uid"), api().uidOfSid(UserAccountManager.getInstance().getLoginInfo().getData().getSid()));
        assertEquals(user.s("headImg"), UserAccountManager.getInstance().getLoginInfo().getData().getHeadimg());
    }

    @Test
    public void logoutFromTheMineTab() throws Exception {
        String mobile = OldHost.newUser("周先生", "pass123");
        OldHost.login(mobile, "pass123");
        String sid = UserAccountManager.getInstance().getLoginInfo().getData().getSid();
        MainTabActivity main = OldHost.mineTab();
        assertTrue(AppHost.texts(main).contains("周先生"));
        assertEquals("退出登录成功", clickForToast(mine(main).getView().findViewById(R.id.logoutbutton)));
        assertFalse(UserAccountManager.getInstance().isLogined());
        assertNull(api().uidOfSid(sid));
        MineFragment mine = mine(main);
        assertTrue(mine.loginText.isShown());
        assertEquals("", mine.nameTextView.getText().toString());
        assertFalse(AppHost.texts(main).contains("退出登录"));
    }

    @Test
    public void loginAndRegisterRefuseWhatTheyCheck() throws Exception {
        String mobile = OldHost.newUser("吴先生", "pass123");
        Activity login = AppHost.start(LoginActivity_.class, new Intent());
        assertEquals("手机号码不能为空", clickForToast(login, R.id.uLoginButton));
        type(login, R.id.uPhoneText, "12345678901");
        assertEquals("手机号格式不正确", clickForToast(login, R.id.uLoginButton));
        type(login, R.id.uPhoneText, mobile);
        assertEquals("密码不能为空", clickForToast(login, R.id.uLoginButton));
        type(login, R.id.uPassText, "wrong99");
        assertEquals("登录失败，错误原因：密码错误", clickForToast(login, R.id.uLoginButton));
        type(login, R.id.uPhoneText, OldHost.freshMobile());
        assertEquals("登录失败，错误原因：该手机号未注册", clickForToast(login, R.id.uLoginButton));
        assertFalse(login.isFinishing());
        assertFalse(UserAccountManager.getInstance().isLogined());

        Activity reg = AppHost.start(RegisterActivity_.class, new Intent());
        type(reg, R.id.uPhoneText, mobile);
        assertEquals("发送失败该手机号已注册", clickForToast(reg, R.id.validateButton));
        assertTrue(reg.findViewById(R.id.validateButton).isEnabled());
        String fresh = OldHost.freshMobile();
        type(reg, R.id.uPhoneText, fresh);
        clickForToast(reg, R.id.validateButton);
        type(reg, R.id.uNickNameText, "郑先生");
        type(reg, R.id.uCodeText, "000000".equals(api().smsCode(fresh)) ? "111111" : "000000");
        type(reg, R.id.uPassText, "12345");
        assertEquals("密码长度不能少于6位", clickForToast(reg, R.id.uLoginButton));
        type(reg, R.id.uPassText, "123456");
        assertEquals("注册失败，错误原因：验证码错误或已过期", clickForToast(reg, R.id.uLoginButton));
        assertNull(api().user(fresh));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordAndDataChangesRefuseWhatTheyCheck() throws Exception {
        Activity forget = AppHost.start(ForgetPasswordActivity_.class, new Intent());
        type(forget, R.id.uPhoneText, OldHost.freshMobile());
        assertEquals("发送失败该手机号未注册", clickForToast(forget, R.id.validateButton));
        String mobile = OldHost.newUser("冯先生", "pass123");
        type(forget, R.id.uPhoneText, mobile);
        type(forget, R.id.uPassText, "newpass");
        assertEquals("验证码不能为空", clickForToast(forget, R.id.submitText));
        type(forget, R.id.uCodeText, "999999".equals(api().smsCode(mobile)) ? "888888" : "999999");
        assertEquals("修改密码失败，错误原因：验证码错误或已过期", clickForToast(forget, R.id.submitText));
        assertEquals("pass123", api().user(mobile).s("pwd"));

        OldHost.login(mobile, "pass123");
        Activity change = AppHost.start(ChangePasswordActivity_.class, new Intent());
        type(change, R.id.oldpasswordEditText, "pass123");
        type(change, R.id.passwordEditText, "abc");
        assertEquals("新密码不能少于六位", clickForToast(change, R.id.sumbitTextView));
        type(change, R.id.passwordEditText, "abcdef");
        type(change, R.id.realpasswordEditText, "abcdeg");
        assertEquals("密码输入不一致，请重新输入", clickForToast(change, R.id.sumbitTextView));
        type(change, R.id.oldpasswordEditText, "notmine");
        type(change, R.id.realpasswordEditText, "abcdef");
        assertEquals("修改密码失败，错误原因：原密码错误", clickForToast(change, R.id.sumbitTextView));
        assertEquals("pass123", api().user(mobile).s("pwd"));
        assertFalse(change.isFinishing());

        // only the name changes: the avatar goes back as its URL and stays
        String head = api().user(mobile).s("headImg");
        Activity data = AppHost.start(ChangeDataActivity_.class, new Intent());
        type(data, R.id.uNickNameText, "");
        assertEquals("昵称不能为空", clickForToast(data, R.id.submitText));
        type(data, R.id.uNickNameText, "冯总");
        data.findViewById(R.id.submitText).performClick();
        assertTrue(AppHost.waitFor(() -> OldHost.dialogTexts().contains("修改资料成功")));
        assertEquals("冯总", api().user(mobile).s("name"));
        assertEquals(head, api().user(mobile).s("headImg"));
    }
}
