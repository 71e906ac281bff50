/*
 * Places an order from an OrderInfo by posting the master's uid, name, phone and logo plus the
 * member id through BaseNet, then reads the reply into BaseResultInfo with Gson. Failures are
 * logged and return null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.OrderInfo;

import org.json.JSONObject;

/**<p>
 * 要求看装潢<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class LookDecorateNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/order/v/addOrder";

	public static BaseResultInfo doLookDecorate(OrderInfo mOrderInfo) {
		BaseResultInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			// With a null OrderInfo, the order fields are skipped and only the base parameters are
			// posted.
			if (mOrderInfo != null) {
				jsonparam.put("sfUid", mOrderInfo.getUid());
				jsonparam.put("sfName", mOrderInfo.getSfName());
				jsonparam.put("sfPhone", mOrderInfo.getSfPhone());
				jsonparam.put("sfLogo", mOrderInfo.getSfLogo());
				jsonparam.put("memberId", mOrderInfo.getMemberId());
			}
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("LookDecorateNet", "#doLookDecorate", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseResultInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseResultInfo.class);
	}
}
