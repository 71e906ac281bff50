/*
 * Submits free-text feedback to the feedback endpoint through BaseNet and reads the reply into
 * BaseResultInfo with Gson. Besides content, the post carries only the base device fields and,
 * when logged in, the sid. Failures are logged and return null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import org.json.JSONObject;

/**<p>
 * 反馈<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class FeedBackNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/user/feedback";

//-----------------------------業務請求方法-----------------------------//

	public static BaseResultInfo doFeedBcak(String content) {
		BaseResultInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("content", content);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("FeedBackNet", "#doFeedBcak", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
