/*
 * Sends blocking HTTP GET and POST requests through Apache HttpClient to a configured server URL.
 * Each call returns the response body as a UTF-8 string on status 200 and null otherwise. A static
 * init stores the Android Context that each request passes to the proxy lookup, and builds a
 * shared default instance; other instances can be created directly. Every request builds a fresh
 * client, applies the proxy if one is returned, sets both timeouts, copies this instance's header
 * map onto the request, executes it, and then shuts the client down. The header map lasts across
 * calls, and addCookie can refresh its Cookie entry from a response.
 */
package com.fenremex.master.net;

import android.content.Context;

import com.fenremex.base.net.NetUtil;
import com.fenremex.base.util.DLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MasterHttpRequest {
    /**
     * 45 seconds in milliseconds, used as both the connect and the socket timeout by the
     * one-argument constructor.
     */
    public static final int DEFAULT_TIME_OUT = 45 * 1000;
    private static final String TAG = "HttpRequest";
    private String serverUrl;
    private int timeOut;
    /**
     * Headers added to every GET and POST sent by this instance; created lazily by addHeader, so
     * it and getHeader stay null until the first header is added.
     */
    private Map<String, String> header;
    /**
     * Set only by init, so getDefaultHttpRequest returns null until init has run.
     */
    private static MasterHttpRequest defaultHttpRequest = null;
    /**
     * Key under which addCookie stores the server's cookie so that later requests send it back.
     */
    public static String COOKIE = "Cookie";
    /**
     * Static and shared by all instances; every request passes it to NetUtil.getDefaultProxy.
     */
    public static Context context;
    
    public Map<String, String> getHeader() {
        return header;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Keeps the first value for a key: a call with a key already present is ignored, so changing a
     * value needs the entry removed first, as addCookie does.
     */
    public  void addHeader(String key,String value) {
        if (header == null) {
            header = new HashMap<String, String>();
        }
        if (!header.containsKey(key)) {
            header.put(key, value);
        }
    }

    /**
     * 获取默认的http请求方法类的实例。
     *
     * @return 默认的MasterHttpRequest类实例。
     */
    public static MasterHttpRequest getDefaultHttpRequest() {
        return defaultHttpRequest;
    }

    /**
     * 全局的初始化
     * @param serverUrl 服务器路径。
     */
    public static void init(Context aContext, String serverUrl) {
        context = aContext;
        // Replaces any earlier default instance; the new one uses DEFAULT_TIME_OUT.
        defaultHttpRequest = new MasterHttpRequest(serverUrl);
    }

    /**
     * 构造函数。
     *
     * @param serverUrl 服务器路径。
     */
    public MasterHttpRequest(String serverUrl) {
        this(serverUrl, DEFAULT_TIME_OUT);
    }

    /**
     * 构造函数。
     *
     * @param serverUrl 服务器路径。
     * @param timeOut   连接超时时间(单位为毫秒)。
     */
    public MasterHttpRequest(String serverUrl, int timeOut) {
        DLog.i(TAG, getTID() + "HttpRequest#serverUrl=" + serverUrl + ", timeOut=" + timeOut);
        this.serverUrl = serverUrl;
        this.timeOut = timeOut;
    }

    /**
     * 发起get请求，参数包含在serverUrl中。
     *
     * @return 服务器响应的结果。
     */
    public String startGet() {
        return startGet(null);
    }

    /**
     * 发起get请求，参数由键值对的字符串(key=value)拼接(目前只支持英文)。
     *
     * @param params 请求参数内容(key=value字符串，目前只支持英文)。
     * @return 服务器响应的结果。
     */
    public String startGet(String params) {
        DLog.d(TAG, getTID() + "startGet#params=" + params);
        String connectionUrl = serverUrl;
        if (params != null) {
            // A "?" is inserted unless params already starts with one, so serverUrl "/api" with
            // params "a=1" or "?a=1" both give "/api?a=1".
            connectionUrl = serverUrl + (params.startsWith("?") ? params : "?" + params);
        }
        DLog.i(TAG, getTID() + "startGet#connectionUrl=" + connectionUrl);
        String strResult = null;
        // A new client on each call means no connections or client-held cookies carry over between
        // requests; the finally block shuts it down.
        HttpClient httpclient = new DefaultHttpClient();
        try {

            HttpGet httpGet = new HttpGet(connectionUrl);

            HttpHost proxy = NetUtil.getDefaultProxy(context);
            if (proxy != null) {
                DLog.i(TAG, getTID() + "startGet#DEFAULT_PROXY=" + proxy);
                // The proxy is set only when the lookup returns one; otherwise the client connects
                // directly.
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            // The same millisecond value bounds both connection setup and each wait for data.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
            
            
            if (header!=null) {
            	Set<String> keySet = header.keySet();
            	for (String key : keySet) {
					httpGet.addHeader(key, header.get(key));
					 DLog.i(TAG, getTID() + "startGet#header key=" + key+"---value ="+header.get(key));
				}
            	
			}
            
            
            // Blocks the calling thread until a response arrives, a timeout fires or an I/O error
            // is thrown.
            HttpResponse httpResponse = httpclient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            DLog.i(TAG, getTID() + "startGet#statusCode=" + statusCode);
            // Only 200 yields a body; any other status, including other 2xx codes, leaves
            // strResult null, so callers see a non-200 reply the same way as a network failure.
            if (statusCode == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                DLog.d(TAG, getTID() + "startGet#strResult=" + strResult);
            } else {
                DLog.e(TAG, getTID() + "startGet#net error, statusCode=" + statusCode);
            }

        } catch (Exception e) {
            // Any exception, including timeouts and I/O errors, is logged and turned into a null
            // result.
            strResult = null;
            DLog.e(TAG, getTID() + "startGet#net error, Exception=", e);
        } finally {
            // Runs after both success and failure, so the client's connections are released on
            // every path.
            httpclient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 发起post表单请求，参数为键值对。
     *
     * @return 服务器响应的结果。
     */
    public String startPost(String postData) {
        DLog.d(TAG, getTID() + "startPost(String)#postData=" + postData);
        // The body is encoded with the platform default charset while the reply is decoded as
        // UTF-8; a null postData throws here, before any request is made.
        return this.startPost(null, postData.getBytes());
    }

    /**
     * 发起post请求，参数由键值对的字符串(key=value)拼接。
     *
     * @param params 请求参数内容(key=value字符串，目前只支持英文)。
     * @return 服务器响应的结果。
     */
    public String startPost(String params, String postData) {
        DLog.d(TAG, getTID() + "startPost(String, String)#params=" + params + ", postData=" + postData);
        return this.startPost(params, postData.getBytes());
    }

    /**
     * 发起post请求，参数为二进制内容。
     *
     * @param postData 请求参数内容(二进制内容)。
     * @return 服务器响应的结果。
     */
    public String startPost(byte[] postData) {
        DLog.d(TAG, getTID() + "startPost(byte[])");
        // Unlike the String overloads, a null array is accepted here and sends a POST with no
        // body.
        return this.startPost(null, postData);
    }

    /**
     * 发起post请求，参数由键值对的字符串(key=value)拼接,
     *
     * @param params   请求参数内容(key=value字符串，目前只支持英文)。
     * @param postData 请求参数内容(二进制内容)。
     * @return 服务器响应的结果。
     */
    public String startPost(String params, byte[] postData) {
        String connectionUrl = serverUrl;
        if (params != null) {
            // Same query rule as startGet: "a=1" becomes "?a=1" after serverUrl.
            connectionUrl = serverUrl + (params.startsWith("?") ? params : "?" + params);
        }
        DLog.i(TAG, getTID() + "startPost#connectionUrl=" + connectionUrl);
        String strResult = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(connectionUrl);

            HttpHost proxy = NetUtil.getDefaultProxy(context);
            if (proxy != null) {
                DLog.i(TAG, getTID() + "startPost#DEFAULT_PROXY=" + proxy);
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
            
            
            // Set before the header loop; because the loop uses addHeader, a Content-Type entry in
            // the map is sent as a second header instead of replacing this one.
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            
            if (header!=null) {
        	        Set<String> keySet = header.keySet();
        	        for (String key : keySet) {
					httppost.addHeader(key, header.get(key));
 					 DLog.i(TAG, getTID() + "startPost#header key=" + key+"---value ="+header.get(key));
 				}
	        }
            
            if (postData != null) {
                // The bytes are sent as given; the form content type set above is not checked
                // against them.
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(postData);
                httppost.setEntity(byteArrayEntity);
            }

            HttpResponse httpResponse = httpclient.execute(httppost);
           
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            DLog.i(TAG, getTID() + "startPost#statusCode=" + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                // Decoded as UTF-8 on a 200 status, the same as in startGet.
                strResult = EntityUtils.toString(entity, HTTP.UTF_8);
                
                DLog.d(TAG, getTID() + "startPost#strResult=getContentLength() ="+entity.getContentLength() +strResult);
            } else {
                DLog.e(TAG, getTID() + "startPost#net error, statusCode=" + statusCode);
            }

        } catch (Exception e) {
            strResult = null;
            DLog.e(TAG, getTID() + "startPost#net error, Exception=", e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return strResult;
    }
    
    
    

     /**
      * Reads only the first Set-Cookie header of the response and stores its whole value as the
      * Cookie header for every later request of this instance; when the response has none, any
      * stored cookie is kept.
      */
     public void addCookie(HttpResponse httpResponse) {
    	    // 每次请求的时候，都需要把cookie值传给服务器
    		Header mheader = httpResponse.getFirstHeader("Set-Cookie");
    		if (mheader == null) {
				 DLog.e(TAG, getTID() + "addCookie#--mheader = null");
			}else {
				 DLog.e(TAG, getTID() + "addCookie#mheader =" +mheader);
				 if (header!=null && header.get(COOKIE) !=null) {
					// Removal is needed because addHeader ignores keys that already exist.
					header.remove(COOKIE);
				} 
				 DLog.e(TAG, getTID() + "addCookie#addheader = "+mheader.getValue());
				 addHeader(COOKIE, mheader.getValue());
			}
	}
    /**
     * 获取请求的URL路径。
     *
     * @return 请求的URL路径。
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * 获取连接超时时间，单位为毫秒。
     *
     * @return 连接超时时间，单位为毫秒。
     */
    public long getTimeOut() {
        // Returns the stored int milliseconds widened to long.
        return this.timeOut;
    }

    /**
     * Log prefix holding the current thread id, such as "[TID:12]", so lines from concurrent
     * requests can be told apart.
     */
    public final static String getTID() {
        return "[TID:" + Thread.currentThread().getId() + "]";
    }
    
    /** 
	 * Convert InputStream to String
	 */  
	public static String InputStreamTOString(InputStream in) throws Exception{  
	      // Reads the stream to its end in 1024-byte chunks, then decodes all bytes as UTF-8 at
	      // once, so a multi-byte character split across chunks still decodes correctly; the
	      // stream is left open.
	      ByteArrayOutputStream outStream=new ByteArrayOutputStream();  
	      byte[] data=new byte[1024];  
	        int count=-1;  
	      while((count = in.read(data,0,1024)) != -1)  
	            outStream.write(data, 0, count);  
	          
	    return new String(outStream.toByteArray(),"UTF-8");  
	} 
    
}
