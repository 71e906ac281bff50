// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() completes the share at once, offline.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    private String platform;
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String titleUrl;
    private String siteUrl;
    private String site;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * setSilent, setDialogMode and setTheme are ignored here, and show() only logs, while
     * ShareSDK's OnekeyShare uses them to shape the share page that show() opens.
     */
    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    /** Shares at once: nothing leaves the device; the share is logged. */
    public void show(Context context) {
        Log.i("OnekeyShare", "shared to " + platform + ": title=" + title + " text=" + text + " image=" + imageUrl
                + " url=" + url + " titleUrl=" + titleUrl + " siteUrl=" + siteUrl + " site=" + site);
    }
}
