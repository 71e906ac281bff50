/*
 * Requests a page of the master list filtered by city and a params string, adding the device
 * location when one is known. Gson maps the reply onto BaseMastListInfo, and any failure gives
 * null.
 */
package com.fenremex.master.net;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseMastListInfo;

import org.json.JSONObject;

/**<p>
 * 获取师傅列表<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class GetMasterListNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/shifu/shifulist";
//-----------------------------業務請求方法-----------------------------//

	public static BaseMastListInfo getMasterListData(String city, String params, AMapLocation mAMapLocation, String pageIndex, String pageSize) {
		BaseMastListInfo resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("pageIndex", pageIndex);
			jsonparam.put("pageSize", pageSize);
			// Every 市 character is stripped, so "杭州市" is sent as "杭州". A null city throws here,
			// and the method then returns null.
			jsonparam.put("city", city.replaceAll("市", ""));
			jsonparam.put("params", params);
			// Without a location, the latitude and longitude keys are left out entirely rather
			// than sent empty.
			if (mAMapLocation != null) {
				jsonparam.put("latitude", mAMapLocation.getLatitude());
				jsonparam.put("longitude", mAMapLocation.getLongitude());
			}
			
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("GetMasterListNet", "#getMasterListData", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseMastListInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseMastListInfo.class);
	}
}
