/*
 * Builds analytics request parameters and sends them by HTTP POST to a fixed statistics endpoint.
 * Each builder starts from getBaseParams and adds a "url" entry holding the endpoint path plus its
 * event fields. sent takes that entry off the map, appends it to MAIN_URL and calls post on an
 * AsyncTask worker thread, then parses the reply as BaseResuInfo on the main thread. post
 * form-encodes the remaining entries through getParam and reads a 200 reply with
 * readStreamToString.
 */
package com.fenremex.master.support.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据统计
 */
public class AnalyticsUtil {
	// 接口接入地址
	private static final String MAIN_URL = "https://st.analytics.example/statistics/statis";
	/**
	 * Used both to URL-encode form values in getParam and to decode the reply body in post.
	 */
	private static final String ENCODING = "UTF-8";// 设置页面之间传输的编码
	private static final int READ_TIMEOUT = 10 * 1000;// 读取超时时间
	private static final int CONNET_TIMEOUT = 10 * 1000;// 连接超时时间

	// 设置是否开启提交
	private static boolean enable = true;
	// 注册用户类型
	private static String regUserType = "1";

	/** 基本请求参数 */
	public static Map<String, String> getBaseParams() {
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("device", "Android");// 设备：Android
		Params.put("deviceId", AppProperty.getUUID());// 设备ID
		Params.put("appName", "main");// 应用名称
		Params.put("terminalType", android.os.Build.MODEL);// 终端型号
		Params.put("osType", Build.VERSION.RELEASE);// 操作系统版本
		Params.put("osName", "Android");// 操作系统名称
		Params.put("channel", AppProperty.getAppChannel());// 渠道号
		Log.e("channel", "channel = " + AppProperty.getAppChannel());
		// The sid entry exists only while logged in; post also copies it from the map into a
		// request header.
		if (UserAccountManager.getInstance().isLogined()) {
			Params.put("sid",UserAccountManager.getSid());
		}
		return Params;
	}

	/** 初次装载app */
	public static Map<String, String> install() {
		Map<String, String> Params = getBaseParams();
		// The url entry is a path, not a form field: sent appends it to MAIN_URL and removes it
		// before posting, and the trailing '?' becomes the end of the URL.
		Params.put("url", "/addAppInstall?");// 接口
		Params.put("operateType", "1");
		Params.put("version", AppProperty.getVersionName());// 客户端版本号
		return Params;
	}

	/** 登录 */
	public static Map<String, String> login() {
		Map<String, String> Params = getBaseParams();
		Params.put("url", "/addAppLogin?");// 接口
		// Without a login the map carries no uid or userType, so the request reports only device
		// data.
		if (UserAccountManager.getInstance().isLogined()) {
			Params.put("uid", UserAccountManager.getUser().uid);
			Params.put("userType", UserAccountManager.getUser().userType);
		}
		return Params;
	}

	/**
	 * 注册
	 * 
	 * @param mobile 电话号码
	 * @return
	 */
	public static Map<String, String> pageReg(String mobile) {
		Map<String, String> Params = getBaseParams();
		Params.put("url", "/addAppReg?");// 接口
		Params.put("mobile", mobile);
		Params.put("channel", AppProperty.getAppChannel());
		Params.put("userType", regUserType);
		return Params;
	}

	/**
	 * 装修页统计
	 * 
	 * @param flag
	 * @return
	 */
	public static Map<String, String> pageDecorate(String flag) {
		Map<String, String> Params = getBaseParams();
		Params.put("url", "/addDecorateReg?");// 接口
		Params.put("flag", flag);
		Params.put("phoneid", AppProperty.getImei());
		if (UserAccountManager.getInstance().isLogined()) {
			Params.put("mobile", UserAccountManager.getUser().mobile);
		}
		return Params;
	}

	/**
	 * 队长页统计
	 * 
	 * @param pagecode
	 * @return
	 */
	public static Map<String, String> pageCaptain(String pagecode) {
		Map<String, String> Params = getBaseParams();
		Params.put("url", "/addHeaderVisit?");// 接口
		Params.put("pageCode", pagecode);
		Params.put("phoneid", AppProperty.getImei());
		Params.put("city", LocationControlManager.getInstance().getLastCity());
		if (UserAccountManager.getInstance().isLogined()) {
			// A null user here just leaves mobile out of the map.
			UserInfo.User user = UserAccountManager.getInstance().getUser();
			if (user != null) {
				Params.put("mobile",user.mobile);
			}
		}
		return Params;
	}

	/**
	 * 助手页
	 * 
	 * @param pagecode
	 * @return
	 */
	public static Map<String, String> pageHelper(String pagecode) {
		Map<String, String> Params = getBaseParams();
		Params.put("url", "/addHelperVisit?");// 接口
		Params.put("pageCode", pagecode);
		Params.put("phoneid", AppProperty.getImei());
		return Params;
	}

	/** 提交统计数据 */
	public static void sent(Map<String, String> Params) {
		AsyncTask<Map<String, String>, Void, String> task = new AsyncTask<Map<String, String>, Void, String>() {
			@Override
			protected String doInBackground(Map<String, String>... Params) {
				String result = null;
				String url = null;
				try {
					// Params[0] is the map passed to execute, so removing url changes the caller's
					// map; sending the same map a second time finds no url entry.
					url = MAIN_URL + Params[0].get("url");
					Params[0].remove("url");
					Log.e("TAG=============================================================", url);
					String msg = AnalyticsUtil.post(url, Params[0]);
					result = msg;
					Log.e("TAG=============================================================", msg);
				} catch (Exception e) {
					// Any exception during the request becomes a null result, which onPostExecute
					// then hands to the JSON parser.
					result = null;
				}
				return result;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String result) {
				try {
					// Runs on the main thread; any parse exception is caught and ignored, so a bad
					// reply only affects logging.
					BaseResuInfo baseResuInfo = JSON.parseObject(result,BaseResuInfo.class);
					Log.d("AnalyticsUtil", "result[" + result + "]");
				} catch (Exception e) {

				}
			}
		};
		task.execute(Params);
	}

	/** 提交统计数据 */
	public static void sent(Map<String, String> Params,
			final OnAnalyticsResult mOnAnalyticsResult) {
		// When disabled, no task is created and the callback is never called.
		if (enable) {
			AsyncTask<Map<String, String>, Void, String> task = new AsyncTask<Map<String, String>, Void, String>() {
				@Override
				protected String doInBackground(Map<String, String>... Params) {
					String result = null;
					String url = null;
					try {
						url = MAIN_URL + Params[0].get("url");
						Params[0].remove("url");
						Log.e("TAG=============================================================",url);
						String msg = AnalyticsUtil.post(url, Params[0]);
						result = msg;
						Log.e("TAG=============================================================", msg);
					} catch (Exception e) {
						result = null;
					}
					return result;
				}

				@SuppressLint("NewApi")
				@Override
				protected void onPostExecute(String result) {
					try {
						BaseResuInfo baseResuInfo = JSON.parseObject(result,BaseResuInfo.class);
						// The callback receives whatever JSON.parseObject returns for the reply,
						// and is skipped if parsing throws.
						if (mOnAnalyticsResult != null) {
							mOnAnalyticsResult.OnResult(baseResuInfo);
						}
					} catch (Exception e) {

					}
					Log.d("AnalyticsUtil", "result[" + result + "]");
				}
			};
			task.execute(Params);
		}
	}

	public static String post(String posturl, Map<String, String> map) {
		URL url = null;
		String result = null;
		// A null or empty map returns null without opening a connection.
		if (map == null || map.size() == 0) {
			return result;
		}
		HttpURLConnection conn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		StringBuffer params = new StringBuffer();

		// The body is built before connecting; getBytes uses the platform default charset, and its
		// byte count becomes the Content-Length header.
		byte[] paramsData = getParam(map, params).toString().getBytes();
		try {
			url = new URL(posturl);
			conn = (HttpURLConnection) url.openConnection();// 获取连接
			conn.setConnectTimeout(CONNET_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");// 向http请求消息中写数据，写数据前必须指定请求方式为POST，默认是GET
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(paramsData.length));
			// The session id travels both in the form body and, when present, in a sid header.
			String sid = map.get("sid");
			if (sid != null) {
				conn.setRequestProperty("sid", sid);
			}
			conn.setRequestProperty("deviceId", AppProperty.getUUID());
			conn.setDoOutput(true);// 需要输出

			outputStream = conn.getOutputStream();
			outputStream.write(paramsData);// 输入参数
			// getResponseCode sends the request; any status other than 200 leaves result null, as
			// does any exception caught below.
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				result = readStreamToString(inputStream, ENCODING);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Joins entries as key=value pairs separated by '&', URL-encoding only the values; for example
	 * {flag: "a b", pageCode: "1"} gives flag=a+b&pageCode=1 or the reverse, since HashMap order
	 * is unspecified. A null value is encoded as the text null.
	 */
	private static StringBuffer getParam(Map<String, String> map,StringBuffer params) {
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> element = it.next();// 元素级
			String value = element.getValue();
			try {
				value = URLEncoder.encode(String.valueOf(value), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append(element.getKey()).append('=').append(value);
			// Checking hasNext after each pair keeps a trailing '&' off the body.
			if (it.hasNext()) {
				params.append('&');
			}
		}
		return params;
	}

	/**
	 * Copies the stream in 1024-byte chunks into memory, closes it, and decodes the whole buffer
	 * at once, so multibyte characters split across chunks still decode correctly.
	 */
	public static String readStreamToString(InputStream inStream,String encode) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return new String(outStream.toByteArray(), encode);
	}

	/**
	 * Implemented by callers of the two-argument sent to receive the parsed reply on the main
	 * thread.
	 */
	public static interface OnAnalyticsResult {
		void OnResult(BaseResuInfo baseResuInfo);
	}
}
