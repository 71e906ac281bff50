/*
 * Sends a new avatar image as a Base64 string, together with a display name, to the update-user
 * endpoint through BaseNet, and parses the reply into a LoginInfo with Gson. Errors are logged and
 * produce null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.LoginInfo;

import org.json.JSONObject;

/**<p>
 * 更新用户<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class ChangeUserNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/v/updateuser";

//-----------------------------業務請求方法-----------------------------//

	public static LoginInfo doChangeUser(String base64img, String name) {
		LoginInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			// The image text is URL-encoded by BaseNet.changeJson, so Base64 '+' and '/'
			// characters survive the form post.
			jsonparam.put("base64img", base64img);
			jsonparam.put("name", name);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("ChangeUserNet", "#doChangeUser", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static LoginInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, LoginInfo.class);
	}
}
