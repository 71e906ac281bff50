/*
 * Helpers for the service-area tests: they start the main screen through AppHost, register and log
 * in a fresh user against the AppHost server, find fragments and views by type, and fetch a served
 * page's title over HTTP. Tests that need a logged-in screen call login before main, so the saved
 * account is in place when the screen starts.
 */
package com.fenremex.master.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenremex.master.AppHost;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.ui.activitys.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the service-area tests share: the main screen, a logged-in user, a screen's parts, a served page's title. */
final class ServiceHost {
    /**
     * Counter added to the clock value so two logins in the same millisecond still get different
     * phone numbers.
     */
    private static int serial;

    private ServiceHost() {
    }

    /**
     * Starts MainActivity through AppHost with an explicit intent built on the Robolectric
     * application.
     */
    static Activity main() {
        return AppHost.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Returns the first support-library fragment that is an instance of cls, or null if none is
     * attached; the unchecked cast is guarded by the isInstance check.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Registers a fresh user on the server, logs in and saves the reply as LoginPager does. */
    static UserInfo login() throws Exception {
        AppHost.server();
        // Eight digits come from (millis * 10 + serial) mod 100000000, zero-padded, so the number
        // is always 11 characters; for example, a remainder of 42 gives 13600000042.
        String mobile = String.format("136%08d", (System.currentTimeMillis() * 10 + serial++) % 100000000L);
        ApiAction.getVerifyCode(mobile, 1);
        // The verification code is read back from the server for this number, so getVerifyCode
        // must run first or there is no code to register with.
        ApiAction.register(mobile, "secret1", "tester", AppHost.server().api().smsCode(mobile), null);
        UserInfo info = ApiAction.doLogin(mobile, "secret1");
        UserAccountManager.getInstance().doSaveLoginInfo(info);
        return info;
    }

    /**
     * Depth-first search in child order that tests each child before descending into it; the root
     * itself is never tested, and null means no match anywhere below it.
     */
    static <T extends View> T find(ViewGroup root, Class<T> cls) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (cls.isInstance(child)) {
                return cls.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searching from the decor view finds a WebView anywhere in the window, not only inside the
     * content view.
     */
    static WebView webView(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView(), WebView.class);
    }

    /** The title of the page the server serves at url (fetched through the proxy setting). */
    static String servedTitle(String url) throws Exception {
        // URL.openStream goes through the JVM's default proxy selector, which follows the
        // http.proxyHost and http.proxyPort system properties.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // The loop ends at end of stream, when read returns -1.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        // The non-greedy match without DOTALL takes the first title that sits on one line; the
        // result is null when there is none. The bytes are decoded as UTF-8.
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(out.toString("UTF-8"));
        return m.find() ? m.group(1) : null;
    }
}
