package com.fenremex.master.support.http;

public interface IHttpConstants {
	
    /** 读取超时 单位：毫秒 */
    int READ_TIMEOUT = 10 * 1000;
    
    /** 超时 单位：毫秒 */
    int TIMEOUT_IN_MILLIONS = 10 * 1000;
    
    /** 网络请求出错重新请求次数 **/
    int RECONNECTION_COUNT = 3;
    
    /** POST请求 */
	String POST_METHOD = "POST";
	/**GET请求*/
	String GET_METHOD = "GET";
	/**字符集*/
	String CHART_SET = "UTF-8";
	/**内容类型*/
	String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=utf-8";

}
