/*
 * Template for an endpoint wrapper: builds the base parameters with BaseNet.getBaseJSON, adds two
 * arguments, posts them through BaseNet.doRequest under REQUEST_TAG and returns the raw JSON
 * reply. If any step throws, the error is logged and null is returned.
 */
package com.fenremex.master.net;

import com.fenremex.base.util.DLog;

import org.json.JSONObject;

/**
 * From File:com/fenremex/master/net/<p>
 * 作用：网络请求<p>
 * 参见：BaseNet<p>
 * 
 */
public class BaseDemoNet {

	/**最原始请求标识*/
	public static final String REQUEST_TAG = "TAG_XXX";

//-----------------------------業務請求方法-----------------------------//

	/**
	 *  示例请求,失败时返回null<p>
	 */
	public static JSONObject getXXX(String arg0, int arg1) {
		JSONObject resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("arg0", arg0);
			jsonparam.put("arg1", arg1);
			resultData = BaseNet.doRequest(REQUEST_TAG, jsonparam);
		} catch (Exception e) {
			DLog.e("BaseDemoNet", "#getXXXList()", e);
		}
		return resultData;
	}
}
