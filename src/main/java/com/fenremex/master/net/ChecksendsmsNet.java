/*
 * Asks the send-SMS endpoint to text the given mobile number, passing the user type and flag
 * through unchanged, and maps the reply onto BaseResultInfo with Gson. It runs through BaseNet, so
 * it waits on the shared request lock and returns null on any failure.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

/**<p>
 * 发送短信<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class ChecksendsmsNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/sendsms";

//-----------------------------業務請求方法-----------------------------//

	public static BaseResultInfo doCheckSendSms(String phone, String userType, String flag) {
		BaseResultInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			// The phone argument is sent under the key mobile.
			jsonparam.put("mobile", phone);//号码，
			jsonparam.put("userType", userType);
			jsonparam.put("flag", flag);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("ChecksendsmsNet", "#doCheckSendSms", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
