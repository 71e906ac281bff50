/*
 * Robolectric tests of WebViewActivity: pages opened from a tile or from the register screen's
 * agreement link, the title replaced by the page's own title through the "head" JavaScript bridge,
 * downloads saved to the app cache and then installed, closing when no address is given, and links
 * split between the WebView and the browser. The Robolectric WebView loads nothing, so the tests
 * drive its client callbacks and listeners directly.
 */
package com.fenremex.master.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fenremex.master.AppHost;
import com.fenremex.master.R;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.support.utils.AssetsUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        UserAccountManager.getInstance().saveLoginOutInfo();
    }

    /** Lets the page finish loading, then runs the bridge call that assets/webview.js makes with the page's title. */
    private static void finishLoading(Activity web, String url) throws Exception {
        WebView view = ServiceHost.webView(web);
        ShadowWebView shadow = shadowOf(view);
        // The page-started and page-finished callbacks are driven by hand, because the shadow
        // WebView never fires them itself.
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebViewClient().onPageFinished(view, url);
        // On finish, the activity injects the asset script as a javascript: URL.
        assertEquals("javascript:" + AssetsUtil.getAssetsText(web, "webview.js"), shadow.getLastLoadedUrl());
        // The object registered under "head" is the activity itself.
        final WebViewActivity head = (WebViewActivity) shadow.getJavascriptInterface("head");
        final String title = ServiceHost.servedTitle(url);
        // The bridge method is called off the main thread, as a WebView calls JavaScript
        // interfaces. The join and the 50 ms idle then let the update it posts reach the title
        // bar.
        Thread bridge = new Thread(() -> head.showTitle(title));
        bridge.start();
        bridge.join();
        AppHost.idle(50);
    }

    @Test
    public void tilePageLoadsAndTakesThePagesTitle() throws Exception {
        Activity main = ServiceHost.main();
        main.findViewById(R.id.fragment_zxservice_udgetb_and_program).performClick();
        Activity web = AppHost.follow(main);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("http://m.homerepair.example/bjfa/", shadowOf(ServiceHost.webView(web)).getLastLoadedUrl());
        assertTrue(AppHost.texts(web).contains("报价方案"));
        // A tile's page has no share button, unlike a banner's page.
        assertFalse(web.findViewById(R.id.title_right_iv).isShown()); // a tile's page has no share

        finishLoading(web, "http://m.homerepair.example/bjfa/");
        // After the bridge call, the tile's label is replaced by the title the server's page
        // carries.
        assertTrue(AppHost.texts(web).contains("装修预算"));
    }

    @Test
    public void registerAgreementPage() throws Exception {
        Activity login = AppHost.start(Login_RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Login_RegisterActivity.class));
        login.findViewById(R.id.layout_register_btn).performClick();
        // The 500 ms idle lets the register form appear before the agreement link is tapped.
        AppHost.idle(500);
        login.findViewById(R.id.layout_agree_tv).performClick();
        Activity web = AppHost.follow(login);
        String url = web.getString(R.string.user_agreement_address);
        assertEquals(url, shadowOf(ServiceHost.webView(web)).getLastLoadedUrl());
        assertTrue(AppHost.texts(web).contains("用户协议"));
        finishLoading(web, url);
        assertTrue(AppHost.texts(web).contains("用户协议"));
        // The served page's title matches the agreement label, so the title bar reads the same
        // before and after loading.
        assertEquals("用户协议", ServiceHost.servedTitle(url));
    }

    @Test
    public void aPageDownloadGoesThroughTheDownloadManagerAndInstalls() throws Exception {
        Activity main = ServiceHost.main();
        main.findViewById(R.id.fragment_zxservice_school_renovation).performClick();
        Activity web = AppHost.follow(main);
        // a link on the page to a package, as the WebView hands it over
        String apk = "http://download.decor-app.example/apk/master.apk";
        // The download listener is called the way the WebView would call it, with a content length
        // of 22.
        shadowOf(ServiceHost.webView(web)).getDownloadListener()
                .onDownloadStart(apk, "Mozilla", "attachment", "application/vnd.android.package-archive", 22);
        assertEquals("开始下载:" + apk, ShadowToast.getTextOfLatestToast());
        final File saved = new File(SystemUtility.getAppCachePath() + "master.apk");
        // The install intent is started from the application context, so the test polls the
        // application's shadow until a VIEW intent shows up.
        assertTrue(AppHost.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Comparing canonical paths matches the saved file however each path is spelled.
        assertEquals(saved.getCanonicalPath(), new File(install.getData().getPath()).getCanonicalPath());
        // The saved file has 22 bytes, which is the length passed to onDownloadStart.
        assertEquals(22, saved.length());
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        // The intent carries a Title but no Url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("Title", "x");
        Activity web = AppHost.start(WebViewActivity.class, intent);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageWithoutATitleOpensAndLinksToOtherSitesGoToTheBrowser() {
        String url = "http://m.homerepair.example/bjfa/";
        Activity web = AppHost.start(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("Url", url));
        WebView view = ServiceHost.webView(web);
        // A link under the same site loads in the WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url + "1.html");
        assertEquals(url + "1.html", shadowOf(view).getLastLoadedUrl());
        // A link to another site leaves the WebView's last URL unchanged; instead the activity
        // starts another screen with that address as its data.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other-site.example/x");
        assertEquals(url + "1.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(Uri.parse("http://other-site.example/x"), shadowOf(web).getNextStartedActivity().getData());
    }
}
