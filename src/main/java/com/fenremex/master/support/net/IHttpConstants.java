/*
 * Shared HTTP settings: ten-second connect and read timeouts, three reconnection attempts, a form
 * content type with UTF-8, method names and the charset name. AnalyticsUtil uses POST_METHOD.
 */
package com.fenremex.master.support.net;

public interface IHttpConstants {
	/** 连接超时时间 */
	public static final int TIMEOUT_IN_MILLIONS = 10 * 1000;
	/** 读取超时 */
	public static final int READ_TIMEOUT = 10 * 1000;
	/** 重新连接次数 */
	public static final int RECONNECTION_COUNT = 3;
	/** CONTENT_TYPE,表单类型 */
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=utf-8";
	/** POST */
	public static final String POST_METHOD = "POST";
	/** GET */
	public static final String GET_METHOD = "GET";
	/** CHART_SET编码格式 */
	public static final String CHART_SET = "UTF-8";
}
