/*
 * Checks for an app update with a GET to VERSION_URL instead of going through BaseNet.doRequest.
 * It builds its own parameter map, encodes it with mapToUrlParams and sends it on a fresh
 * HttpRequest, so it neither takes doRequest's lock, nor touches the shared default request, nor
 * sends a sid. The reply is parsed into BaseVersionInfo, whose data holds a VersionInfo; any
 * failure yields null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.net.HttpRequest;
import com.fenremex.base.util.AppProperty;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.BaseResultInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**<p>
 * 获取App更新信息<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class GetUpdateVersionNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "bank_version";
//-----------------------------業務請求方法-----------------------------//

	public static BaseVersionInfo checkUpdate(String pack, String versionName, String vcode) {
		BaseVersionInfo resultData = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Here REQUEST_TAG is sent as a parameter value under openType, not as a URL path.
			params.put("openType", REQUEST_TAG);
			params.put("pack", pack);
			params.put("versionName", versionName);
			params.put("vcode", vcode);
			// device and deviceId are added by hand because getBaseJSON is not used on this path.
			params.put("device", "android");
			params.put("deviceId", AppProperty.getUUID());
			HttpRequest http = new HttpRequest(AppProperty.getProperty("VERSION_URL"));
			String result = http.startGet(BaseNet.mapToUrlParams(params));
			// A reply that is not a JSON object throws here and is caught, so checkUpdate returns
			// null.
			JSONObject resultJson = new JSONObject(result);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("GetUpdateVersionNet", "#checkUpdate", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static BaseVersionInfo parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, BaseVersionInfo.class);
	}
	
	/**
	 * Gson maps flag and data from the reply alongside the BaseResultInfo fields.
	 */
	public class BaseVersionInfo extends BaseResultInfo{
		private VersionInfo data;
		private boolean flag;
		public boolean isFlag() {
			return flag;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
		public VersionInfo getData() {
			return data;
		}
		public void setData(VersionInfo data) {
			this.data = data;
		}
	}
	
	public class VersionInfo{
		private String url = "";
		private String versionName = "";
		private String versionCode = "";
		private String instructions = "";
		private String uploadTime = "";
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getVersionName() {
			return versionName;
		}
		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
		public String getVersionCode() {
			return versionCode;
		}
		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}
		public String getInstructions() {
			return instructions;
		}
		public void setInstructions(String instructions) {
			this.instructions = instructions;
		}
		public String getUploadTime() {
			return uploadTime;
		}
		public void setUploadTime(String uploadTime) {
			this.uploadTime = uploadTime;
		}
	}
}
