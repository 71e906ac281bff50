package com.fenremex.master.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.control.UpdateManager;
import com.fenremex.master.gui.account.LoginActivity_;
import com.fenremex.master.gui.main.MainTabActivity;
import com.fenremex.master.gui.main.MainTabActivity_;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertTrue;

/** The oldest generation's screens under the host: users, login, the mine tab, and a server that can't be reached. */
public final class OldHost {
    private static final Random RND = new Random();

    private OldHost() {
    }

    /** Before each test: the server, and no update check left over from an earlier test. */
    public static void setUp() throws Exception {
        AppHost.server();
        UpdateManager.getInstance().isChecking = false;
    }

    /** After each test: lets the main tabs' update check and list request end in this test. */
    public static void settle() throws Exception {
        AppHost.waitFor(() -> !UpdateManager.getInstance().isChecking);
        for (int i = 0; i < 10; i++) {
            AppHost.idle(10);
            Thread.sleep(50);
        }
    }

    /** A new user, registered with the program's fields (as its register page sends them); returns the mobile. */
    public static String newUser(String name, String pwd) throws Exception {
        String mobile = "138" + String.format("%08d", RND.nextInt(100000000));
        post("/main/user/sendsms", "userType=1&flag=1&mobile=" + mobile);
        post("/main/user/reg", "userType=1&mobile=" + mobile + "&pwd=" + pwd + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&verifyCode=" + AppHost.server().api().smsCode(mobile) + "&invitationCode=");
        return mobile;
    }

    /** A fresh 11-digit mobile that no user has. */
    public static String freshMobile() {
        return "158" + String.format("%08d", RND.nextInt(100000000));
    }

    private static void post(String path, String body) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", AppHost.server().getPort()));
        HttpURLConnection c = (HttpURLConnection) new URL("http://main.decor-app.example" + path).openConnection(proxy);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        String reply = out.toString("UTF-8");
        assertTrue(reply, reply.contains("\"SUCCESS\""));
    }

    /** Logs in through the old login screen, started by an intent. */
    public static void login(String mobile, String pwd) throws Exception {
        final Activity login = AppHost.start(LoginActivity_.class, new Intent());
        type(login, R.id.uPhoneText, mobile);
        type(login, R.id.uPassText, pwd);
        login.findViewById(R.id.uLoginButton).performClick();
        assertTrue(AppHost.waitFor(login::isFinishing));
    }

    /** The main tabs, started by an intent, on the mine tab. */
    public static MainTabActivity mineTab() throws Exception {
        MainTabActivity main = AppHost.start(MainTabActivity_.class, new Intent());
        main.radio2.performClick();
        AppHost.idle(500);
        AppHost.waitFor(() -> !UpdateManager.getInstance().isChecking); // its dialog is up before the test goes on
        return main;
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body while the proxy setting points at a closed port, as when the server can't be reached. */
    public static void withoutServer(Body body) throws Exception {
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            body.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks and returns the toast the screen then shows (background work included). */
    public static String clickForToast(Activity a, int id) throws Exception {
        return clickForToast(a.findViewById(id));
    }

    public static String clickForToast(View v) throws Exception {
        ShadowToast.reset();
        v.performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the latest dialog, when it shows. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<String>();
        Dialog d = dialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
