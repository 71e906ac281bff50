/*
 * Blocking HTTP GET and POST client on Apache HttpClient with one shared default instance that
 * init binds to a server URL. Each instance keeps a URL, a timeout and a header map that grows
 * across calls. For every request it appends an optional query string, makes a fresh
 * DefaultHttpClient, and applies the system proxy, the timeout and the stored headers. It returns
 * the UTF-8 body only for status 200, and null for any other status or exception. addCookie copies
 * a response's first Set-Cookie into the stored Cookie header for later requests.
 */
package com.fenremex.base.net;

import android.content.Context;

import com.fenremex.base.util.DLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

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
import org.apache.http.util.EntityUtils;

/**
 * HttpClient网络连接工具 发HTTP的get、post请求
 */
public class HttpRequest
{
	private static final String TAG = "HttpRequest";
	private static HttpRequest defaultHttpRequest;
	/**
	 * Used only for the proxy lookup in both request paths, and set only by init.
	 */
	public static Context context;
	public static void init(Context aContext, String url)
	{
		context = aContext;
		defaultHttpRequest = new HttpRequest(url);
	}
	public static HttpRequest getDefaultHttpRequest()
	{
		return defaultHttpRequest;
	}
	
	public static String COOKIE = "Cookie";
	private Map<String, String> header;

	public void addHeader(String key, String value)
	{
		// The map is created on first use, so a null map means no extra headers are sent.
		if (header == null)
		{
			header = new HashMap<String, String>();

		}
		// The first value for a key wins, and later calls with the same key are ignored.
		if (!header.containsKey(key))
		{
			header.put(key, value);
		}
	}

	/**
	 * 45 000 ms, used as both the connect timeout and the socket read timeout.
	 */
	public static final int DEFAULT_TIME_OUT = 45 * 1000;

	private String serverUrl;
	private int timeOut;

	public HttpRequest(String serverUrl)
	{
		this(serverUrl, DEFAULT_TIME_OUT);
	}

	public HttpRequest(String serverUrl, int timeOut)
	{
		DLog.i(TAG, getTID() + "HttpRequest#serverUrl=" + serverUrl + ", timeOut=" + timeOut);
		this.serverUrl = serverUrl;
		this.timeOut = timeOut;
	}

	public String startGet()
	{
		// The cast picks the String overload over any other single-argument one.
		return startGet((String) null);
	}

	public String startGet(String params)
	{
		String strResult = null;

		DLog.d(TAG, getTID() + "startGet#params=" + params);
		
		String connectionUrl = serverUrl;
		if (params != null)
		{
			// With serverUrl S, params "a=1" gives S + "?a=1", while "?a=1" is appended as given.
			if(!params.startsWith("?")){
				connectionUrl = serverUrl+"?" + params;
			}else{
				connectionUrl = serverUrl+ params;
			}
		}
		DLog.i(TAG, getTID() + "startGet#connectionUrl=" + connectionUrl);
		try
		{
			// A new client per call means no connection reuse and no cookie store shared between
			// requests, so only the header map carries state between calls.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(connectionUrl);

			HttpHost proxy = NetUtil.getDefaultProxy(context);
			if (proxy != null)
			{
				DLog.i(TAG, getTID() + "startGet#DEFAULT_PROXY=" + proxy);
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			
			// 设置超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);

			if (header != null)
			{
				for (String key : header.keySet())
				{
					httpGet.addHeader(key, header.get(key));
					DLog.i(TAG, getTID() + "startGet#header " + "key=" + key);
				}
			}

			HttpResponse httpResponse = httpclient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			DLog.i(TAG, getTID() + "startGet#statusCode=" + statusCode);
			// Only exactly 200 counts, so 201 or 204 also return null.
			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				strResult = EntityUtils.toString(httpEntity, "UTF-8");
				DLog.d(TAG, getTID() + "startGet#strResult=" + strResult);
			} else
			{
				DLog.e(TAG, getTID() + "startGet#net error, statusCode=" + statusCode);
			}

		} catch (Exception e)
		{
			strResult = null;
			DLog.e(TAG, getTID() + "startGet#net error, Exception=", e);
		}

		return strResult;
	}

	public String startPost(String postData)
	{
		DLog.d(TAG, getTID() + "startPost(String)#postData=" + postData);
		// getBytes uses the platform default charset, and a null postData throws here, before the
		// core overload's try block.
		return startPost(null, postData.getBytes());
	}

	public String startPost(String params, String postData)
	{
		DLog.d(TAG, getTID() + "startPost(String, String)#params=" + params + ", postData=" + postData);
		return startPost(params, postData.getBytes());
	}

	public String startPost(byte[] postData)
	{
		DLog.d(TAG, getTID() + "startPost(byte[])");
		return startPost(null, postData);
	}

	public String startPost(String params, byte[] postData)
	{
		String strResult = null;

		String connectionUrl = serverUrl;
		// Same query-string rule as startGet.
		if (params != null)
		{
			if(!params.startsWith("?")){
			connectionUrl = serverUrl+ "?" + params;
			}else{
				connectionUrl = serverUrl+ params;
			}
		}

		DLog.i(TAG, getTID() + "startPost#connectionUrl=" + connectionUrl);

		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(connectionUrl);

			HttpHost proxy = NetUtil.getDefaultProxy(context);
			if (proxy != null)
			{
				DLog.i(TAG, getTID() + "startPost#DEFAULT_PROXY=" + proxy);
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			
			// 设置超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);

			// 设置请求头部 内容
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			
			// Stored headers are added after the fixed Content-Type, so a stored Content-Type goes
			// out as a second header rather than replacing it.
			if (header != null)
			{
				for (String key : header.keySet())
				{
					httppost.addHeader(key, header.get(key));
					DLog.i(TAG, getTID() + "startPost#header " + "key=" + key);
				}
				
				
			}

			// 设置请求内容
			if (postData != null)
			{
				// With a null postData the POST is sent with no body.
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(postData);
				httppost.setEntity(byteArrayEntity);
			}

			HttpResponse httpResponse = httpclient.execute(httppost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			DLog.i(TAG, getTID() + "startPost#statusCode=" + statusCode);
			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				
				strResult = EntityUtils.toString(httpEntity, "UTF-8");
				// getContentLength reports -1 when the server gave no length.
				DLog.d(TAG, getTID() + "startPost#strResult=" +"getContentLength() ="+ httpEntity.getContentLength() +strResult);
			} else
			{
				DLog.e(TAG, getTID() + "startPost#net error, statusCode=" + statusCode);
			}

		} catch (Exception e)
		{
			strResult = null;
			DLog.e(TAG, getTID() + "startPost#net error, Exception=", e);
		}

		return strResult;
	}

	public void addCookie(HttpResponse response)
	{
		// Only the first Set-Cookie header is used, and any others are ignored.
		Header mheader = response.getFirstHeader("Set-Cookie");
		if (mheader == null)
		{
			DLog.e(TAG, getTID() + "addCookie#--mheader = null");
			return;
		}

		DLog.e(TAG, getTID() + "addCookie#mheader =" + mheader.getName());

		// The old cookie must go first, because addHeader keeps an existing key and would
		// otherwise ignore the new value.
		if (header != null && header.get(COOKIE) != null)
		{
			header.remove(COOKIE);
		}
		DLog.e(TAG, getTID() + "addCookie#addheader");
		addHeader(COOKIE, mheader.getValue());
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	public long getTimeOut()
	{
		// The int timeout is widened to long.
		return timeOut;
	}
	
	public static final String getTID(){
		// The thread id lets log lines from overlapping requests be told apart.
		return "[TID:"+Thread.currentThread().getId()+"]";
	}
	
	/**
	 * Reads 1024-byte chunks until read returns -1, then decodes all bytes as UTF-8 at once so
	 * multibyte characters split across chunks stay intact. The stream is left open for the
	 * caller.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception{
		byte[] data = new byte[1024];
		int count = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	     while((count = in.read(data,0,1024)) != -1)
	         outStream.write(data, 0, count);
	     
	     return new String(outStream.toByteArray(),"UTF-8");
	}
}
