/*
 * Builds statistics requests and posts them in the background. Each builder method starts from
 * getBaseParams, adds fields for one event, and stores the endpoint path under the key "url". sent
 * removes "url", appends it to MAIN_URL and hands the remaining map to post. post sends the map as
 * a form-encoded POST body inside an AsyncTask. The response string is parsed as BaseResuInfo on
 * the main thread; the two-argument sent then passes it to a callback. Any map given to sent must
 * therefore contain "url".
 */
package com.fenremex.master.common.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.manager.LocationControlManager;
import com.fenremex.master.manager.UserAccountManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsUtil {
    private static final String MAIN_URL = "https://203.0.113.58:2015/statistics/statis";
    private static final String ENCODING = "UTF-8";
    /**
     * Timeouts are in milliseconds, so 10000 is 10 seconds for connecting and 10 seconds for
     * reading.
     */
    private static final int CONNET_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Sent as userType by pageReg.
     */
    private static String regUserType = "1";
    /**
     * Both sent methods check this flag; while it is false they send nothing.
     */
    private static boolean enable = true;

    public interface OnAnalyticsResult{
        /**
         * Called on the main thread from onPostExecute, and only if parsing did not throw.
         */
        public void OnResult(BaseResuInfo result);
    }

    /**
     * 获取统计请求的公共参数
     * @return
     */
    public static Map<String,String>getBaseParams(){
        // A new map on every call, so each builder can add fields without touching the maps of
        // other calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", "Android");
        params.put("deviceId", AppProperty.getUUID());
        params.put("appName", "main");
        params.put("terminalType", android.os.Build.MODEL);
        params.put("osType", android.os.Build.VERSION.RELEASE);
        params.put("osName", "Android");
        params.put("channel", AppProperty.getAppChannel());
        Log.e("channel","channel = " + AppProperty.getAppChannel());
        // sid is added only for a logged-in user. post also copies it into a request header.
        if (UserAccountManager.getInstance().isLogined()) {
            params.put("sid", UserAccountManager.getSid());
        }
        return params;
    }

    // 安装
    public static Map<String,String>install() {
        Map<String, String> baseParams = getBaseParams();
        // The path ends in "?", so the final URL ends in an empty query, for example
        // ".../addAppInstall?". The parameters travel in the body, not the URL.
        baseParams.put("url","/addAppInstall?");
        baseParams.put("operateType","1");
        baseParams.put("version", AppProperty.getVersionName());
        return baseParams;
    }

    // 登陆
    public static Map<String,String>login() {
        Map<String, String> baseParams = getBaseParams();
        baseParams.put("url","/addAppLogin?");
        // A logged-out user's login record carries only the base fields.
        if (UserAccountManager.getInstance().isLogined()) {
            baseParams.put("uid", UserAccountManager.getUser().uid);
            baseParams.put("userType", UserAccountManager.getUser().userType);
        }
        return baseParams;
    }

    // 注册页面统计时调用
    public static Map<String,String>pageReg(String mobile) {
        Map<String, String> baseParams = getBaseParams();
        baseParams.put("url","/addAppReg?");
        // getParam encodes values with String.valueOf, so a null mobile is sent as the text
        // "null".
        baseParams.put("mobile", mobile);
        baseParams.put("userType", regUserType);
        return baseParams;
    }

    // 装修辅助工具当前页面访问（由用户访问页面触发）
    public static Map<String,String>pageDecorate(String flag) {
        Map<String, String> baseParams = getBaseParams();
        baseParams.put("url","/addDecorateReg?");
        baseParams.put("flag", flag);
        baseParams.put("phoneid", AppProperty.getImei());
        if (UserAccountManager.getInstance().isLogined()) {
            baseParams.put("mobile", UserAccountManager.getUser().mobile);
        }
        return baseParams;
    }

    public static Map<String,String>pageCaptain(String pagecode) {
        Map<String, String> baseParams = getBaseParams();
        baseParams.put("url","/addHeaderVisit?");
        baseParams.put("pageCode", pagecode);
        baseParams.put("phoneid", AppProperty.getImei());
        // The city is the last one LocationControlManager recorded, not a fresh lookup.
        baseParams.put("city", LocationControlManager.getInstance().getLastCity());
        if (UserAccountManager.getInstance().isLogined()) {
            UserInfo.User user = UserAccountManager.getUser();
            // The user is checked for null even after the login check, before its mobile is read.
            if (user != null) {
                baseParams.put("mobile", user.mobile);
            }
        }
        return baseParams;
    }
    // 帮手页面详情访问
    public static Map<String,String>pageHelper(String pagecode) {
        Map<String, String> baseParams = getBaseParams();
        baseParams.put("url","/addHelperVisit?");
        baseParams.put("pageCode", pagecode);
        baseParams.put("phoneid", AppProperty.getImei());
        return baseParams;
    }

    public static void sent(Map<String,String>params) {
        if(enable) {
            AsyncTask<Map<String,String>, Void, String> task = new AsyncTask<Map<String,String>, Void, String>() {
                @Override
                protected String doInBackground(Map<String, String>... params) {
                    String s =null;
                    try {
                        String url = MAIN_URL + params[0].get("url");
                        // "url" is removed so it is not posted as a form field. This changes the
                        // caller's map, so a map can be passed to sent only once.
                        params[0].remove("url");
                        // Any exception is swallowed, leaving s null, which then reaches
                        // onPostExecute.
                        s = post(url, params[0]);
                    } catch (Exception e) {

                    }
                    return s;
                }

                @Override
                @SuppressLint("NewApi")
                protected void onPostExecute(String result) {
                    try {
                        // The parsed object is not used; only the raw result is logged.
                        BaseResuInfo baseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
                        Log.d("AnalyticsUtil","result["+result+"]");
                    } catch (Exception e) {
                    }
                }
            };

            task.execute(params);
        }
    }

    public static void sent(Map<String,String>params, final OnAnalyticsResult onAnalyticsResult) {
        if(enable) {
            AsyncTask<Map<String,String>, Void, String> task = new AsyncTask<Map<String,String>, Void, String>() {
                @Override
                protected String doInBackground(Map<String, String>... params) {
                    String s =null;
                    try {
                        String url = MAIN_URL + params[0].get("url");
                        params[0].remove("url");
                        s = post(url, params[0]);
                    } catch (Exception e) {

                    }
                    return s;
                }

                @Override
                @SuppressLint("NewApi")
                protected void onPostExecute(String result) {
                    try {
                        // If parsing throws, the callback is skipped. The log below still runs
                        // because it sits outside the try.
                        BaseResuInfo baseResuInfo = JSON.parseObject(result, BaseResuInfo.class);
                        if (onAnalyticsResult!=null) {
                            onAnalyticsResult.OnResult(baseResuInfo);
                        }
                    } catch (Exception e) {
                    }
                    Log.d("AnalyticsUtil","result["+result+"]");
                }
            };

            task.execute(params);
        }
    }

    /**
     * 发送post请求
     * @param path   请求地址
     * @param params   请求参数map集合
     * @return
     */
    public static String post(String path, Map<String, String> params) {
        String result = null;
        // Null or empty params return null without opening a connection.
        if (params == null || params.size() == 0)
            return result;
        OutputStream os= null;
        InputStream is = null;
        StringBuffer queryString = new StringBuffer();
        // The body is built before connecting, so Content-Length can be set from its byte count.
        byte[] data = getParam(params, queryString).toString().getBytes();
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNET_TIMEOUT); // 连接超时
            conn.setReadTimeout(READ_TIMEOUT); // 响应超时
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));

            // The sid is sent both as a form field and as a header.
            String sid = params.get("sid");
            if (sid!=null) {
                conn.setRequestProperty("sid", sid);
            }
            conn.setRequestProperty("deviceId", AppProperty.getUUID());

            conn.setDoOutput(true);	// 发送POST请求必须设置

            os = conn.getOutputStream();
            os.write(data);

            // Any status other than 200 leaves result null, and the response body is not read.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                result = readStreamToString(is,ENCODING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own, so a failure closing one does not skip the other.
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Joins the entries as key=value pairs separated by '&'. Only values are URL-encoded, so
     * {"a":"x y"} becomes "a=x+y". Keys are appended as they are. The pair order follows the map's
     * iteration order.
     */
    private static StringBuffer getParam(Map<String, String> params, StringBuffer queryString) {

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> param = it.next();
            String key = param.getKey();
            String value = param.getValue();
            try {
                value = URLEncoder.encode(String.valueOf(value), ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            queryString.append(key).append('=').append(value);
            // '&' goes only between pairs, so there is no trailing separator.
            if (it.hasNext()) {
                queryString.append('&');
            }
        }
        return queryString;
    }
    /**
     * Reads the whole stream in 1024-byte chunks, then decodes all bytes at once. A multi-byte
     * character split across two chunks still decodes correctly. The input stream is closed here.
     */
    public static String readStreamToString(InputStream inStream, String charset) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return new String(outStream.toByteArray(), charset);
    }
}
