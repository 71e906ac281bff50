/*
 * Sends blocking GET requests through a single OkHttp client to a configurable server URL.
 * getInstance lazily creates one process-wide instance. init sets the URL and builds the client
 * with fixed timeouts; doGetRequest uses that client, so init must run before the first request.
 * Headers gathered by addHeader go on every request, and mapToUrlParams builds a query string that
 * can be passed in as request data.
 */
package com.fenremex.master.net;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.fenremex.base.util.DLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OkHttpRequest {

    private static final String TAG = OkHttpRequest.class.getSimpleName();
    
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    
    /**
     * Timeouts in seconds, applied by init: 45 for reading and 15 each for writing and connecting.
     */
    public static final int DEFAULT_READ_TIME_OUT = 45;
    public static final int DEFAULT_WRITE_TIME_OUT = 15;
    public static final int DEFAULT_CONNECT_TIME_OUT = 15;
    
    private OkHttpClient client;
    
    private static OkHttpRequest mOkHttpRequest;
    
    private String serverUrl= "";
    
    private Map<String, String> header;
    
    /**
     * Unlike MasterHttpRequest.addHeader, a key that is already present has its value replaced.
     */
    public void addHeader(String key,String value) {
        if (header == null) {
            header = new HashMap<String, String>();
        }
        if (!header.containsKey(key)) {
        	header.put(key, value);
		}else {
			header.remove(key);
			header.put(key, value);
		}
    }
    
    
    
    public String getServerUrl() {
		return serverUrl;
	}
    
    public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the new instance
	 * has no client until init runs.
	 */
	public static OkHttpRequest getInstance(){
    	if(mOkHttpRequest == null){
    		mOkHttpRequest = new OkHttpRequest();
    	}
    	return mOkHttpRequest;
    }
    
    public void init(String serverUrl){
    	this.serverUrl =serverUrl;
    	// Each call builds a fresh client, replacing any earlier one and its settings.
    	client = new OkHttpClient();
		client.setConnectTimeout(DEFAULT_CONNECT_TIME_OUT, TimeUnit.SECONDS);
		client.setWriteTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.SECONDS);
		client.setReadTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
    }
    
    /**
     * doGetRequest（String requestData）
     * @param requestData 请求参数
     * @return 服务器响应的结果
     */
    public String doGetRequest(String requestData) {
    	return doGetRequest(null, requestData);
    }
    
    /**
     * doGetRequest（String tag, String requestData）
     * @param tag 请求的tag
     * @param requestData 请求参数
     * @return 服务器响应的结果
     */
    public String doGetRequest(String tag, String requestData) {
    	
    	// Null data returns null without a request; an empty string still sends, to serverUrl
    	// followed by "?".
    	if (requestData == null) {
    		return null;
    	}else {
			// "a=1" and "?a=1" both become serverUrl + "?a=1".
			String connectionUrl = serverUrl+ (requestData.startsWith("?")? requestData:"?"+requestData );
			DLog.v(TAG, "doGetRequest#connectionUrl = " + connectionUrl);
			
			Request.Builder requestBuilder = new Request.Builder().url(connectionUrl);
			
			if (tag !=null) {
				requestBuilder.tag(tag);
			}
			
			
			if (header != null) {
            	Set<String> keySet = header.keySet();
            	for (String key : keySet) {
            		// header() replaces any same-named value on the builder, so each key is sent
            		// once.
            		requestBuilder.header(key, header.get(key));
					 DLog.i(TAG, "doGetRequest#header key=" + key+"---value ="+header.get(key));
				}
            	
			}
			Request mRequest =   requestBuilder.build();
			
			Call call =  client.newCall(mRequest);
			String responData =null;
			try {
				// Blocks until the response arrives or a timeout fires.
				Response response =  call.execute();
				// isSuccessful accepts any 2xx code; for other statuses the body is closed and
				// null is returned.
				if (response.isSuccessful()) {
					responData = response.body().string();
					DLog.v(TAG, "doGetRequest#responData = "+responData);
				}else {
					response.body().close();
				}
			} catch (IOException e) {
				// Only IOException is caught here and turned into null; runtime exceptions reach
				// the caller.
				DLog.e(TAG, "exception = "+e,e); 
				return null;
			}
			return responData ;
		}
    	
    	
    }
    
    
    
    /**
	 * map 转参数
	 * 
	 * @param params
	 *            key:变量名 value:变量值
	 */
	public static final String mapToUrlParams(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (String key : params.keySet()) {
			// Each pair is URL-encoded and prefixed with "&"; substring(1) drops the first one, so
			// {a=1, b=x y} gives "a=1&b=x+y", in the map's iteration order.
			buffer.append("&" + URLEncoder.encode(key) + "="
					+ URLEncoder.encode(params.get(key)));
		}
		return buffer.substring(1);
	}
	
}
