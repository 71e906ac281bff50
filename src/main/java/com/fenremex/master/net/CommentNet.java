/*
 * Posts a comment text, its category and a target uid to the add-comment endpoint via BaseNet, and
 * converts the JSON reply into BaseResultInfo with Gson. Any exception is logged and gives null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

/**<p>
 * 添加评论<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class CommentNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/shifu/v/addcomment";

//-----------------------------業務請求方法-----------------------------//

	public static BaseResultInfo doComment(String comment, String type, String uid) {
		BaseResultInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("comment", comment);
			// The type argument travels under the key classify, the same category key that the
			// comment-list request posts.
			jsonparam.put("classify", type);
			jsonparam.put("uid", uid);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("LoginNet", "#doLogin", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
