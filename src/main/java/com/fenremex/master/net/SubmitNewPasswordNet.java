/*
 * Resets a password. It builds the base JSON for the reset path, adds the mobile number, code, new
 * password and user type, and sends it through BaseNet.doRequest.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

public class SubmitNewPasswordNet {
    public static final String REQUEST_TAG = "/main/user/resetpwd";   //提交新密码的requestTag
	
	public static BaseResultInfo doSubmitNewPassword(String phoneNumber,String verifyCode,String password,String userType) {
		try {
			JSONObject requestJson = BaseNet.getBaseJSON(REQUEST_TAG);
			requestJson.put("mobile", phoneNumber);
			requestJson.put("verifyCode", verifyCode);
			requestJson.put("pwd", password);
			requestJson.put("userType", userType);
			JSONObject responseJson = BaseNet.doRequest(REQUEST_TAG, requestJson);
			// The reply is mapped onto BaseResultInfo with Gson; a null response or any other
			// exception is logged and gives null.
			return parseData(responseJson.toString());
		} catch (Exception e) {
			DLog.e("SubmitNewPasswordNet", "#doSubmitNewPassword", e);
			return null;
		}
	}
	
	private static BaseResultInfo parseData(String data){
		Gson mGson = new Gson();
		return mGson.fromJson(data, BaseResultInfo.class);
	}
}
