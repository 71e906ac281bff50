/*
 * Shared request plumbing for the per-endpoint wrappers. getBaseJSON creates the parameter object
 * with the device fields and, for a logged-in user, the sid, and also sets those values as headers
 * on the shared default MasterHttpRequest. doRequest then points that same request at MAIN_URL
 * plus the tag, flattens the parameters with changeJson into form text and posts it. Callers
 * therefore call getBaseJSON before doRequest so the headers are in place. mapToUrlParams serves
 * the GET path that bypasses doRequest.
 */
package com.fenremex.master.net;

import com.fenremex.base.util.AppProperty;
import com.fenremex.base.util.DLog;
import com.fenremex.master.control.UserAccountManager;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * From File:com/fenremex/master/net/<p>
 * 作用：网络请求<p>
 * 参见：MasterHttpRequest<p>
 * 
 */
public class BaseNet {
	
	private static final String TAG = "BaseNet";
	
	/**默认的CODE成功标识*/
	public static final String CODE_SUCCESS = "SUCCESS";
	
	/**
	 * 接口的基础参数,同时设置默认请求头<p>
	 *
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getBaseJSON(String tag) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		/**机器标志(ios/android)*/
		jsonObject.put("device", "android");
		jsonObject.put("deviceId", AppProperty.getUUID());
		/**用户登录成功返回的sid,未登录不传*/
		if(UserAccountManager.getInstance().isLogined()){
			// The sid is added only when logged in, and the same value goes both into the body and
			// into the header.
			jsonObject.put("sid", UserAccountManager.getInstance().getLoginInfo().getData().getSid());
			MasterHttpRequest.getDefaultHttpRequest().addHeader("sid", UserAccountManager.getInstance().getLoginInfo().getData().getSid());
		}
		MasterHttpRequest.getDefaultHttpRequest().addHeader("device", "android");
		MasterHttpRequest.getDefaultHttpRequest().addHeader("deviceId", AppProperty.getUUID());
		return jsonObject;
	}
	
	private static void addToUrl(String tag) {
		// The tag is appended as is, so tags carry their own leading slash, e.g. MAIN_URL followed
		// by "/main/user/login".
		String url= AppProperty.getProperty("MAIN_URL") + tag;
		MasterHttpRequest.getDefaultHttpRequest().setServerUrl(url);
	}
	
	/**
	 * 以key=value形式POST参数,返回结果为JSON的接口<p>
	 * 
	 * @param tag
	 * @param jsonparam
	 * @return
	 * @throws Exception
	 */
	public static synchronized JSONObject doRequest(String tag,JSONObject jsonparam) throws Exception {
		JSONObject result_jo = null;
		// The shared default request's URL is replaced on every call, so it must be set before
		// startPost; calls are serialized so that concurrent ones keep their own URL.
		addToUrl(tag);
		DLog.d(TAG, MasterHttpRequest.getTID()+ "tag = " + tag + "---doRequest#");
		String request_kv_Data = changeJson(jsonparam);
		long start = System.currentTimeMillis();
		String result = MasterHttpRequest.getDefaultHttpRequest().startPost(null, request_kv_Data.getBytes());
		// A null or empty body becomes an exception, so each wrapper's catch turns it into a null
		// result. A body that is not JSON fails at the JSONObject constructor below in the same
		// way.
		if(result == null || result.equals("")){
			throw new Exception("http interface ["+tag+"] result error, content="+result);
		}else{
			DLog.d(TAG, MasterHttpRequest.getTID() + "接口名称："+ tag + "---请求耗时:"+(System.currentTimeMillis()-start)+"毫秒" + "  doRequest# result=" + result);
			result_jo = new JSONObject(result);
		}
		return result_jo;			
	}
	/*** 
     * 将map型转为请求参数型 
     *  
     * @param data 
     * @return 
     */  
    public static final String mapToUrlParams(Map<String, String> data) {  
        // A null or empty map gives an empty query string.
        if (data == null || data.isEmpty()) {  
            return "";  
        }  
        StringBuffer sb = new StringBuffer();  
        for (String key : data.keySet()) {  
            String req_key = URLEncoder.encode(key);  
            String req_value = URLEncoder.encode(data.get(key));  
            // Each pair is prefixed with "&" and the first one is dropped by substring(1). {a=1,
            // b=x y} gives "a=1&b=x+y", in the map's iteration order.
            sb.append("&" + req_key + "=" + req_value);  
        }  
        return sb.substring(1);  
    }
    /** 将JSON转为key1=value1&key2=value2形式 */
    public static String changeJson(JSONObject mObject){
		StringBuilder mBuilder = new StringBuilder();
		Iterator<?> iterator = mObject.keys();
		int i = 0;
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			try {
				String req_key = URLEncoder.encode(key);
				// String.valueOf turns numbers and booleans into text, so an int 5 under arg1
				// posts as "arg1=5".
				String req_value = URLEncoder.encode(String.valueOf(mObject.get(key)));
				// The counter i keeps the separator off the first pair. A key whose value could
				// not be read does not advance it.
				if(i!=0){
					mBuilder.append("&").append(req_key).append("=").append(req_value);
				}else{
					mBuilder.append(req_key).append("=").append(req_value);
				}
				i++;
			} catch (JSONException e) {
				DLog.e(TAG, "error = " + e);
			}
		}
		return mBuilder.toString();
	}
}
