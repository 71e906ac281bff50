/*
 * Shares text, an image URL and a link to one platform at a time through the ShareSDK one-key
 * share helper, always using the application context from BaseApplication. The WeChat, Moments and
 * QQ methods first show a "sharing" toast, then build and show the share on a background
 * SimpleSafeTask. The QZone and Sina methods do that work on the calling thread. Every method then
 * records the "share" analytics event straight away, so the event counts attempts and does not
 * wait for the share to finish.
 */
package com.fenremex.master.support.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.litesuits.android.async.SimpleSafeTask;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;

public class ShareUtil {

	private ShareUtil() {
		/* cannot be instantiated */
	}

	/**
	 * 微信分享
	 * 
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	public static void shareWeiChat(final String content, final String imageUrl, final String url) {

		ToastUtil.showCustomToast(BaseApplication.getInstance(), R.string.shareing);
		// The task runs asynchronously, so AnalyzeShare below runs before the share has been shown
		// or completed.
		new SimpleSafeTask<Void>() {
			@Override
			protected Void doInBackgroundSafely() throws Exception {
				OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(Wechat.NAME);
				oks.setTitle(BaseApplication.getInstance().getString(R.string.app_name));
				oks.setText(content);
				oks.setSilent(true);
				oks.setImageUrl(imageUrl);
				oks.setUrl(url);
				// 启动分享GUI
				oks.show(BaseApplication.getInstance());
				return null;
			}
		}.execute();
		AnalyzeShare(BaseApplication.getInstance());
	}

	/**
	 * 朋友圈分享
	 * 
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	public static void shareWeiChatCircle(final String content, final String imageUrl, final String url) {
		ToastUtil.showCustomToast(BaseApplication.getInstance(), R.string.shareing);
		new SimpleSafeTask<Void>() {
			@Override
			protected Void doInBackgroundSafely() throws Exception {
				OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(WechatMoments.NAME);
				oks.setImageUrl(imageUrl);
				oks.setUrl(url);
				// Moments gets content as both title and text, where the WeChat and QQ methods use
				// the app name as title.
				oks.setTitle(content);
				oks.setText(content);
				oks.setSilent(true);
				// 启动分享GUI
				oks.show(BaseApplication.getInstance());
				return null;
			}
		}.execute();
		AnalyzeShare(BaseApplication.getInstance());
	}

	/**
	 * QQ好友分享
	 * 
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	public static void shareQQFriend(final String content, final String imageUrl, final String url) {
		ToastUtil.showCustomToast(BaseApplication.getInstance(), R.string.shareing);
		new SimpleSafeTask<Void>() {
			@Override
			protected Void doInBackgroundSafely() throws Exception {
				OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(QQ.NAME);
				oks.setTitle(BaseApplication.getInstance().getString(R.string.app_name));
				// For QQ the link goes in as the title URL; no setUrl call is made here.
				oks.setTitleUrl(url);
				oks.setText(content);
				oks.setImageUrl(imageUrl);
				oks.setSilent(true);
				oks.show(BaseApplication.getInstance());
				return null;
			}
		}.execute();
		AnalyzeShare(BaseApplication.getInstance());
	}

	/**
	 * QQ空间分享
	 * 
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	public static void shareQQZone(String content, final String imageUrl, final String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(QZone.NAME);
		oks.setImageUrl(imageUrl);
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(BaseApplication.getInstance().getString(R.string.app_name));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(BaseApplication.getInstance().getString(R.string.app_name));
		oks.setSilent(true);
		// 启动分享GUI
		oks.show(BaseApplication.getInstance());
		AnalyzeShare(BaseApplication.getInstance());
	}

	/**
	 * 新浪微博分享
	 * 
	 * @param text
	 * @param imageUrl
	 */
	public static void shareSina(String text, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(SinaWeibo.NAME);
		oks.setImageUrl(imageUrl);
		// Sina is the only method that uses dialog mode with silent off and the classic theme; it
		// sets no title or link, only text and image.
		oks.setDialogMode();
		// text 是分享文本
		oks.setText(text);
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 启动分享GUI
		oks.show(BaseApplication.getInstance());
		AnalyzeShare(BaseApplication.getInstance());
	}

	/**
	 * Counts one "share" event per call through MobclickAgent, whether or not the share later
	 * succeeds.
	 */
	public static void AnalyzeShare(Context mContext) {
		/*
		 * 统计分享事件，Event Key：“share”
		 */
		MobclickAgent.onEvent(mContext, "share");
	}
}
