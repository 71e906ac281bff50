/*
 * Fetches one master's details by member id from the detail endpoint through BaseNet and maps the
 * reply onto BaseMasterDetailInfo with Gson. Like the other wrappers, it waits on BaseNet's shared
 * lock, logs any exception and returns null in that case.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseMasterDetailInfo;

import org.json.JSONObject;

/**<p>
 * 师傅详情<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class MasterDetailNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/shifu/shifudetail";

	public static BaseMasterDetailInfo getMasterDetailInfo(String memberId) {
		BaseMasterDetailInfo resultInfo = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("memberId", memberId);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultInfo = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("MasterDetailNet", "#getMasterDetailInfo", e);
		}
		return resultInfo;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseMasterDetailInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseMasterDetailInfo.class);
	}
}
