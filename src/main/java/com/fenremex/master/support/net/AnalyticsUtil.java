/*
 * Builds analytics report parameter maps and posts them as form data to a statistics server off
 * the main thread. Each builder starts from getBaseParams, which adds device, OS, app channel and,
 * when logged in, sid. It then adds event fields plus a "url" entry holding the endpoint path.
 * sent takes such a map, joins that path onto MAIN_URL, strips the entry and calls post on a
 * background thread. post form-encodes the remaining fields through getParam and reads a 200
 * response with readStreamToString. The reply is parsed into BaseResuInfo and, in the two-argument
 * sent, handed to OnAnalyticsResult.
 */
package com.fenremex.master.support.net;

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
 * 数据分析上报工具类
 */
public class AnalyticsUtil {
	/** 字符集 */
	private static final String ENCODING = "UTF-8";
	/** 连接超时 */
	private static final int CONNET_TIMEOUT = 10 * 1000;
	/** 读取超时 */
	private static final int READ_TIMEOUT = 10 * 1000;
	/** 主地址 */
	private static final String MAIN_URL = "https://203.0.113.10:2015/statistics/statis";
	/** 注册用户的类型 */
	private static String regUserType = "1";
	/** 上报使能 */
	private static boolean enable = true;

	/**
	 * 公共参数
	 */
	public static Map<String, String> getBaseParams() {
		// Each call returns a fresh mutable HashMap, so builders can add fields without affecting
		// other reports.
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("device", "Android");
		Params.put("deviceId", AppProperty.getUUID());
		Params.put("appName", "main");
		Params.put("terminalType", Build.MODEL);
		Params.put("osType", Build.VERSION.RELEASE);
		Params.put("osName", "Android");
		Params.put("channel", AppProperty.getAppChannel());
		Log.e("channel", "channel = " + AppProperty.getAppChannel());
		// 如果已经登录
		if (UserAccountManager.getInstance().isLogined()) {
			// The sid travels both as a form field and, through post, as an HTTP header.
			Params.put("sid", UserAccountManager.getSid());
		}

		return Params;
	}

	/**
	 * app安装打开上报
	 */
	public static Map<String, String> install() {

		Map<String, String> install = getBaseParams();
		// The path, trailing "?" included, is appended to MAIN_URL by sent and removed before
		// posting, so it never becomes a form field.
		install.put("url", "/addAppInstall?");
		install.put("operateType", "1");
		install.put("version", AppProperty.getVersionName());

		return install;
	}

	/**
	 * app登录上报
	 */
	public static Map<String, String> login() {
		Map<String, String> params = getBaseParams();
		params.put("url", "/addAppLogin?");
		// Without a login, only the base fields and url are sent.
		if (UserAccountManager.getInstance().isLogined()) {
			params.put("uid", UserAccountManager.getUser().uid);
			params.put("userType", UserAccountManager.getUser().userType);
		}

		return params;
	}

	/**
	 * 页面-注册
	 */
	public static Map<String, String> pageReg(String mobile) {
		Map<String, String> params = getBaseParams();
		params.put("url", "/addAppReg?");
		params.put("mobile", mobile);
		params.put("userType", regUserType);
		return params;
	}

	/**
	 * 页面-装饰
	 */
	public static Map<String, String> pageDecorate(String flag) {
		Map<String, String> params = getBaseParams();
		params.put("url", "/addDecorateReg?");
		params.put("flag", flag);
		params.put("phoneid", AppProperty.getImei());
		if (UserAccountManager.getInstance().isLogined()) {
			params.put("mobile", UserAccountManager.getUser().mobile);
		}

		return params;
	}

	/**
	 * 页面-首页
	 */
	public static Map<String, String> pageCaptain(String pagecode) {
		Map<String, String> params = getBaseParams();
		params.put("url", "/addHeaderVisit?");
		params.put("pageCode", pagecode);
		params.put("phoneid", AppProperty.getImei());
		params.put("city", LocationControlManager.getInstance().getLastCity());
		if (UserAccountManager.getInstance().isLogined()) {
			UserInfo.User user = UserAccountManager.getUser();
			if (user != null) {
				params.put("mobile", user.mobile);
			}

		}
		return params;
	}

	/**
	 * 页面-信息
	 */
	public static Map<String, String> pageHelper(String pagecode) {
		Map<String, String> params = getBaseParams();
		params.put("url", "/addHelperVisit?");
		params.put("pageCode", pagecode);
		params.put("phoneid", AppProperty.getImei());
		return params;
	}

	/**
	 * Fire-and-forget report: nothing is sent while enable is false, and the parsed reply is only
	 * logged. Failures in the request or the parsing are swallowed.
	 */
	public static void sent(Map<String, String> params) {
		if (enable) {
			AsyncTask<Map<String, String>, Void, String> task = new AsyncTask<Map<String, String>, Void, String>() {

				@Override
				protected String doInBackground(Map<String, String>... mParams) {
					String result = null;
					try {
						String url = MAIN_URL + mParams[0].get("url");
						// Removing the entry changes the caller's map. If the same map is sent
						// again, get returns null and the URL ends in "null".
						mParams[0].remove("url");
						result = post(url, mParams[0]);
					} catch (Exception e) {
					}
					return result;
				}

				@Override
				@SuppressLint("NewApi")
				protected void onPostExecute(String result) {

					try {
						BaseResuInfo baseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
						Log.d("AnalyticsUtil", "result[" + result + "]");
					} catch (Exception e) {
					}
				};
			};
			task.execute(params);
		}

	}

	/**
	 * Same as the one-argument sent, but the parsed reply goes to the listener from onPostExecute,
	 * which runs on the main thread. A null listener is skipped.
	 */
	public static void sent(final Map<String, String> params, final OnAnalyticsResult mOnAnalyticsResult) {
		if (enable) {
			AsyncTask<Map<String, String>, Void, String> task = new AsyncTask<Map<String, String>, Void, String>() {

				@Override
				protected String doInBackground(Map<String, String>... mParams) {
					String result = null;
					try {
						String url = MAIN_URL + mParams[0].get("url");
						mParams[0].remove("url");

						result = post(url, mParams[0]);
					} catch (Exception e) {
					}
					return result;
				}

				@Override
				@SuppressLint("NewApi")
				protected void onPostExecute(String result) {

					try {
						BaseResuInfo baseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
						if (mOnAnalyticsResult != null) {
							mOnAnalyticsResult.OnResult(baseResuInfo);
						}
					} catch (Exception e) {
					}
					Log.d("AnalyticsUtil", "result[" + result + "]");
				};
			};
			task.execute(params);
		}

	}

	/**
	 * 请求处理
	 * 
	 * @param url
	 * @param params
	 */
	public static String post(String url, Map<String, String> params) {
		String result = null;
		// Null or empty params return null without opening a connection. Builder maps always hold
		// the seven base fields, so they pass this check.
		if (null == params || params.size() == 0) {
			return result;
		}
		InputStream is = null;
		OutputStream os = null;
		StringBuffer body = new StringBuffer();
		// The body is built before connecting so that Content-Length can be set from its byte
		// count.
		byte[] data = getParam(params, body).toString().getBytes();
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(CONNET_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(IHttpConstants.POST_METHOD);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// Logged-in reports carry sid as a header as well; the deviceId header repeats the
			// value from the base params.
			String sid = params.get("sid");
			if (sid != null) {
				conn.setRequestProperty("sid", sid);
			}
			conn.setRequestProperty("deviceId", AppProperty.getUUID());
			conn.setDoOutput(true);
			os = conn.getOutputStream();
			os.write(data);
			// Any status other than 200 leaves result null without reading the body. Exceptions
			// are printed and also yield null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				result = readStreamToString(is, ENCODING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Appends key=value pairs joined by '&' to queryString and returns it. Only values are
	 * URL-encoded, as UTF-8, and a null value becomes the text "null". Example: {a="x y"} gives
	 * "a=x+y". Pair order follows HashMap iteration, not insertion order.
	 */
	private static StringBuffer getParam(Map<String, String> params, StringBuffer queryString) {
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> param = it.next();
			String key = param.getKey();
			String value = param.getValue();
			try {
				value = URLEncoder.encode(String.valueOf(value), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			queryString.append(key).append('=').append(value);

			// Checking hasNext after appending places '&' only between pairs, never at the end.
			if (it.hasNext()) {
				queryString.append('&');
			}
		}
		return queryString;
	}

	/**
	 * 取返回流数据
	 * 
	 * @param inStream
	 * @param encoding
	 * @throws Exception
	 */
	public static String readStreamToString(InputStream inStream, String encoding) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies 1024-byte chunks until read returns -1, then decodes all bytes at once, so
		// multi-byte characters split across chunks still decode correctly.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// The stream is also closed in post's finally block; closing an already closed stream has
		// no effect.
		inStream.close();
		return new String(outStream.toByteArray(), encoding);
	}

	/**
	 * Receives the parsed reply from the two-argument sent.
	 */
	public interface OnAnalyticsResult {
		public void OnResult(BaseResuInfo response);
	}

}
