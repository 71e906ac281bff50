/*
 * Shows recommendation web pages with database and application caching turned off. When the intent
 * title equals the fixed recommend title, a right-hand add button loads a page for the given uid.
 * onUrlLoading hides that button on detail, show and add pages, shows it elsewhere, and clears the
 * back history at the add and list pages. Back steps through web history, or clears the cache and
 * history and closes once none is left. Downloads started by a page go to DownloadManager unless
 * that URL is already queued.
 */
package com.fenremex.master.ui.activitys.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.manager.DownloadManager;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.ui.activitys.common.WebViewActivity;

public class RecWebActivity extends WebViewActivity {

    /**
     * A page name fragment. It both hides the add button and resets the back history.
     */
    private String addUrl = "addRec.action";
    private String oldUrl = "";

    private String uid;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = this.getIntent().getStringExtra("Title");
        uid = this.getIntent().getStringExtra("uid");
        // Together these settings make pages load from the network rather than from stored copies.
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setDownloadListener(new MyDownLoadListener());
        // Only this exact title adds the right-hand button. Other titles leave the title bar as
        // the base class set it up.
        if ("我要推荐".equals(title)) {
            mTitleBar.setRightImage(R.mipmap.icon_add);
            mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.loadUrl("http://203.0.113.10:7085/recShow!recShow.action?uid=" + uid);
                }
            });
        }
        mTitleBar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the WebView history. The cache, including disk files, and the
                // history are cleared only when leaving.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                    finish();
                }
            }
        });
    }

    @Override
    public void onUrlLoading(String url) {
        Log.d("RecWebActivity", "onUrlLoading Url=" + url);
        // Detail, show and add pages hide the add button. Every other URL makes it visible again.
        if (findStr(url, "selRecDetail.action") || findStr(url, "recShow.action") || findStr(url, addUrl)) {
            mTitleBar.getRightImageView().setVisibility(View.GONE);
        } else {
            mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        }
        // Clearing history here means back on these pages, or on pages opened from them, cannot
        // return past them, so the screen finishes sooner.
        if (url != null && findStr(url, addUrl)) {
            clearHistory();
        }
        if (url != null && findStr(url, "selRecommendList.action")) {
            clearHistory();
        }
        oldUrl = url;
    }

    /**
     * 是否包含（从第24个字符起查找）
     */
    private boolean findStr(String str, String findStr) {
        // The search starts at index 24, so matches in the first 24 characters are ignored. In
        // "x/recShow.action" the match starts at index 2, so the result is false.
        return str.indexOf(findStr, 24) != -1;
    }

    /**
     * 清除 历史纪录
     */
    private void clearHistory() {
        mWebView.clearHistory();
    }


    private class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            // A URL already queued is not started again and shows no toast.
            if (!DownloadManager.getInstance().hasTask(url)) {
                ToastUtil.showCustomToast(BaseApplication.getInstance(), RecWebActivity.this.getString(R.string.start_download));
                // Every download is written under the same file name in the app cache path.
                DownloadManager.getInstance().download(url, SystemUtility.getAppCachePath() + "download_app.apk", true);
            }
        }
    }

}
