/*
 * Logs in with mobile number, password and user type through BaseNet and parses the reply into
 * LoginInfo with Gson. getBaseJSON adds a sid only when already logged in, so a first login posts
 * without one. Failures are logged and return null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.LoginInfo;

import org.json.JSONObject;

/**<p>
 * 登录<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class LoginNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/login";
//-----------------------------業務請求方法-----------------------------//

	public static LoginInfo doLogin(String phoneNumber, String password, String type) {
		LoginInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			// phoneNumber is sent under the key mobile.
			jsonparam.put("mobile", phoneNumber);//号码，
			jsonparam.put("pwd", password);
			jsonparam.put("userType", type);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("LoginNet", "#doLogin", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static LoginInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, LoginInfo.class);
	}
}
