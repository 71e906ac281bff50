/*
 * Shows one web page, given by the "Url" extra, in a WebView built in code and added to the layout
 * container. The "Title" extra becomes the bar title, and a share button is added when asked for.
 * initWebView configures settings, caching and clients, then loads the URL. CRWebViewClient keeps
 * navigation on the start host and drives the progress bar together with MyWebChromeClient; it
 * also holds back network images until a page finishes, then injects the webview.js asset. Pages
 * can set the title through the object registered as "head", and onDestroy detaches and destroys
 * the WebView and clears the window manager reference set by reflection in onCreate.
 */
package com.fenremex.master.ui.activitys.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.utils.L;
import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.manager.DownloadManager;
import com.fenremex.master.support.http.NetUtil;
import com.fenremex.master.support.utils.AssetsUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.ShareDialog;

import java.lang.reflect.Field;

public class WebViewActivity extends BaseActivity {
	@ViewInject(id = R.id.activity_web_view_pb)
	private ProgressBar mPb;
	@ViewInject(id = R.id.activity_webview_title)
	protected TitleBarLayout mTitleBar;
	protected WebView mWebView;
	@ViewInject(id = R.id.activity_web_view_container)
	protected FrameLayout frameLayout;
	/**
	 * Text of the webview.js asset, read in onCreate and run in each finished page by
	 * onPageFinished; being static, all instances share the last text read.
	 */
	private static String jsContent = null;
	private String title;
	/**
	 * Host of the start URL; shouldOverrideUrlLoading compares each navigation against it.
	 */
	private String host;
	private String shareUrl;
	private ShareDialog shareDialog;
	private String shareImageUrl;
	private String shareContent;
	private int type;

	/**
	 * Container layout params: given a 48dp top margin when the title contains the marker text,
	 * then replaced by margin-free params on the first same-host navigation.
	 */
	private FrameLayout.LayoutParams params;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_webview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the WebView internal config callback at the application's window manager before
		// the WebView is built; onDestroy resets it to null.
		setConfigCallback((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE));
		Intent intent = getIntent();
		title = intent.getStringExtra("Title");
		final String url = intent.getStringExtra("Url");
		boolean needShowShare = intent.getBooleanExtra("showShare", false);
		// Without a URL there is nothing to show, so the activity closes before any view setup.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		// Sharing uses the page URL itself as the share link; the share button exists only when
		// the caller passed showShare true.
		if (needShowShare) {
			this.shareUrl = url;
			shareImageUrl = intent.getStringExtra("shareImageUrl");
			shareContent = intent.getStringExtra("shareContent");
			mTitleBar.setRightImage(R.mipmap.icon_share);
			mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doShare();
				}
			});
		}
		mPb.setMax(100);
		// Read here so the script is ready before the first onPageFinished.
		jsContent = AssetsUtil.getAssetsText(this, "webview.js");
		if (!TextUtils.isEmpty(title)) {
			mTitleBar.setTitleText(title);
		}
		// For titles containing this text the container is pushed down 48dp, converted to pixels
		// for the screen density.
		if (title != null && title.contains("甲醛")) {
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, SystemUtility.dip2px(this, 48), 0, 0);

			frameLayout.setLayoutParams(params);
		}
		Log.d(this, "load  草泥马" + url);
		initWebView(url);

	}

	/**
	 * True while a ShareDialog opened by doShare is counted as showing.
	 */
	private boolean isShareDialogShow;

	/**
	 * Opens a share dialog for the page. A dialog still marked as showing is dismissed first, so
	 * repeated taps never stack two dialogs. If the content or image URL is empty, nothing opens
	 * and the flag stays false.
	 */
	private void doShare() {
		if (isShareDialogShow) {
			if (shareDialog != null) shareDialog.dismiss();
			isShareDialogShow = false;
		}
		if (TextUtils.isEmpty(shareContent) || TextUtils.isEmpty(shareImageUrl)) return;
		shareDialog = new ShareDialog();
		shareDialog.setShareContent(shareContent);
		shareDialog.setShareImageUrl(shareImageUrl);
		shareDialog.setShareUrl(shareUrl);

		shareDialog.showShare(this);
		isShareDialogShow = true;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		mWebView = new WebView(BaseApplication.getInstance());
		frameLayout.addView(mWebView);

		WebSettings settings = mWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDefaultTextEncodingName("GBK");
		settings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "head");
		// Saved for the host check; for a URL without a host this is null, and only other
		// null-host URLs then count as the same site.
		host = Uri.parse(url).getHost();
		CRWebViewClient crWebViewClient = new CRWebViewClient(mPb);
		crWebViewClient.setCallBack(new IOnLoadUrlCallBack() {
			@Override
			public void onLoadUrl(String url) {
				WebViewActivity.this.onUrlLoading(url);
			}
		});
		mWebView.setWebViewClient(crWebViewClient);
		mWebView.setWebChromeClient(new MyWebChromeClient(mPb));
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setSavePassword(false);
		settings.setAllowFileAccess(true);
		// Online, pages follow normal HTTP caching; offline, a cached copy is used even if stale,
		// and the network only when nothing is cached.
		if (NetUtil.isConnected(this)) {
			Log.e(this, "  net  ok");
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		settings.setAppCacheEnabled(true);
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath(SystemUtility.getAppCachePath() + "web");
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(SystemUtility.getAppCachePath() + "webwebviewCache.db");
		settings.setGeolocationDatabasePath(SystemUtility.getAppCachePath() + "web");
		// Network images are held back until onPageFinished lifts the block, so the page text
		// appears first.
		settings.setBlockNetworkImage(true);

		// Before KitKat, automatic image loading starts off and onPageStarted switches it on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}

		mWebView.setDownloadListener(new WebViewDownloadListener());
		mWebView.loadUrl(url);
	}

	/**
	 * Loads a file from the app's assets folder into the existing WebView, so it needs initWebView
	 * to have run.
	 */
	public void loadAssetUrl(String fileName) {
		mWebView.loadUrl("file:///android_asset/" + fileName);
	}

	/**
	 * Only the content scheme is prefixed, so url must be the authority and path without a scheme.
	 */
	public void loadSDUrl(String url) {
		mWebView.loadUrl("content://" + url);
	}

	/**
	 * Loads an HTML string as UTF-8 text/html into the existing WebView.
	 */
	public void loadData(String data) {
		mWebView.loadData(data, "text/html", "UTF-8");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first; only when no history is left does the
		// activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hook run from onPageStarted for each page start; empty here, for subclasses to override.
	 */
	protected void onUrlLoading(String url) {

	}

	/**
	 * Navigation client that keeps loads on the start host, shows and hides the progress bar,
	 * controls image loading and injects the script after each page.
	 */
	private class CRWebViewClient extends WebViewClient {
		private ProgressBar pb;
		private IOnLoadUrlCallBack callBack;

		public void setCallBack(IOnLoadUrlCallBack callBack) {
			this.callBack = callBack;
		}

		public CRWebViewClient(ProgressBar pb) {
			this.pb = pb;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 别的站点的页面不在本页加载（页面脚本能调用 head 接口），交给浏览器打开
			if (!TextUtils.equals(host, Uri.parse(url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Moving to another page on the same site drops the 48dp top margin set in onCreate.
			if (title != null && title.contains("甲醛")) {
				params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				frameLayout.setLayoutParams(params);
			}
			// The load is started here and true is returned, so the WebView does not also handle
			// the URL.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pb.setVisibility(View.VISIBLE);
			// Re-enables automatic image loading that initWebView turned off before KitKat, while
			// the network image block is set again for each new page.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			view.getSettings().setBlockNetworkImage(true);
			// Forwards to onUrlLoading so subclasses can react to each page start.
			if (callBack != null) {
				callBack.onLoadUrl(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(this, "load " + url);
			// Lifting the block now loads the images held back during the page load.
			view.getSettings().setBlockNetworkImage(false);
			// Runs the asset script in the finished page as a javascript: URL.
			view.loadUrl("javascript:" + jsContent);
			pb.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stops the failed load and hides the progress bar, leaving whatever the WebView shows
			// for the error.
			view.stopLoading();
			Log.e(this, "failingUrl " + failingUrl);
			pb.setVisibility(View.INVISIBLE);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// refuse pages whose certificate is not valid
			handler.cancel();
		}
	}

	/**
	 * Chrome client that mirrors the 0 to 100 load progress onto the bar, whose max onCreate sets
	 * to 100.
	 */
	private static class MyWebChromeClient extends WebChromeClient {
		private ProgressBar pb;

		public MyWebChromeClient(ProgressBar pb) {
			this.pb = pb;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			pb.setProgress(newProgress);
		}
	}

	/**
	 * Starts a background download for links the WebView hands off, unless DownloadManager already
	 * has a task for that URL, so repeated clicks on one link start one download.
	 */
	public static class WebViewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			if (!DownloadManager.getInstance().hasTask(url)) {
				ToastUtil.showCustomToast(BaseApplication.getInstance(), BaseApplication
						.getInstance().getString(R.string.start_download) + ":" + url);
				DownloadManager.getInstance().download(url,
						SystemUtility.getAppCachePath() + getNameFromUrl(url), true);
			}
		}

	}

	/**
	 * Called by page script as head.showTitle(text). Such calls do not arrive on the UI thread, so
	 * the title is set through runOnUiThread; empty text is ignored.
	 */
	@JavascriptInterface
	public void showTitle(final String title) {
		if (!TextUtils.isEmpty(title)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTitleBar.setTitleText(title);
				}
			});
		}
	}

	/**
	 * Carries page-start events from CRWebViewClient to onUrlLoading.
	 */
	private interface IOnLoadUrlCallBack {
		public void onLoadUrl(String url);
	}

	/**
	 * Returns everything from the last slash on, slash included. For a URL with no slash,
	 * lastIndexOf gives -1 and substring throws.
	 */
	private static String getNameFromUrl(String url) {
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	/**
	 * Walks private WebView internals by reflection (mWebViewCore, mBrowserFrame and the static
	 * sConfigCallback) and sets the callback's window manager. If any field is missing, the
	 * exception is swallowed and nothing changes; a null callback also leaves things as they are.
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}

	}

	/**
	 * Tears down the WebView after super: it is removed from its container, the reflective window
	 * manager is cleared, and the WebView is hidden, destroyed and dereferenced. Any exception is
	 * caught and logged, including a null mWebView when onCreate returned early for lack of a URL.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			((ViewGroup) mWebView.getParent()).removeAllViews();
			setConfigCallback(null);
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.getHandler().removeCallbacks(null);
			mWebView.destroy();
			mWebView = null;
		} catch (Exception e) {
			L.e(e);
		}
	}
}
