/*
 * Registers a user. It builds the base request JSON for the registration path, adds the form
 * fields, and sends it through BaseNet.doRequest. The reply JSON is then mapped onto LoginInfo
 * with Gson.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.LoginInfo;

import org.json.JSONObject;

public class RegisterNet {
    public static final String REQUEST_TAG = "/main/user/reg";   //注册的requestTag
	
    /**
	 * register
	 */
	public static LoginInfo doRegister(String name,String usertype,String mobile,String pwd,String verifycode) {
		try {
			JSONObject requestJson = BaseNet.getBaseJSON(REQUEST_TAG);
			requestJson.put("name", name);
			requestJson.put("userType", usertype);
			requestJson.put("mobile", mobile);
			requestJson.put("pwd", pwd);
			requestJson.put("verifyCode", verifycode);
			
			JSONObject responseJson = BaseNet.doRequest(REQUEST_TAG, requestJson);
			// A null response throws here; that and any other exception are logged and give null.
			return parseData(responseJson.toString());
		} catch (Exception e) {
			DLog.e("RegisterNet", "#doRegister", e);
			return null;
		}
	}
    private static LoginInfo parseData(String data){
		Gson mGson = new Gson();
		return mGson.fromJson(data, LoginInfo.class);
	}
}
