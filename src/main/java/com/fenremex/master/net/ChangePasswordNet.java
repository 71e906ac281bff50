/*
 * Posts the old and new password to the update-password endpoint through BaseNet and maps the JSON
 * reply onto BaseResultInfo with Gson. Any failure, including an empty reply, is logged and yields
 * null, so callers must null-check the result before reading its result code.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

/**<p>
 * 更新密码<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class ChangePasswordNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/v/updatepwd";

//-----------------------------業務請求方法-----------------------------//

	public static BaseResultInfo doSubmitNewPassword(String oldpwd, String newpwd) {
		BaseResultInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("oldpwd", oldpwd);
			jsonparam.put("newpwd", newpwd);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("ChangePasswordNet", "#doChangePassword", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
