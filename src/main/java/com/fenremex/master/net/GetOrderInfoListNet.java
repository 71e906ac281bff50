/*
 * Loads the order list for a phone number from the select-all-orders endpoint through BaseNet and
 * parses the reply into BaseOrderInfoList with Gson. Errors are logged and null is returned.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseOrderInfoList;

import org.json.JSONObject;

/**<p>
 * 获取订单列表<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class GetOrderInfoListNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/order/v/selOrderAll";
//-----------------------------業務請求方法-----------------------------//

	public static BaseOrderInfoList getOrderInfoListData(String phone) {
		BaseOrderInfoList resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			// The phone argument goes out under the key phoneNum, unlike the mobile key used by
			// the login and SMS requests.
			jsonparam.put("phoneNum", phone);//号码，
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("GetOrderInfoListNet", "#getOrderInfoListData", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseOrderInfoList parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseOrderInfoList.class);
	}
}
