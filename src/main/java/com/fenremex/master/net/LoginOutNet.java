/*
 * Logs out by posting only the base parameters to the logout endpoint; these carry the sid while
 * the user is logged in. The reply is mapped onto BaseResultInfo with Gson, and any failure is
 * logged and yields null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

/**<p>
 * 退出登录<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class LoginOutNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/logout";

	public static BaseResultInfo doLoginOut() {
		BaseResultInfo resultInfo = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultInfo = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("LoginOutNet", "#doLoginOut", e);
		}
		return resultInfo;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
