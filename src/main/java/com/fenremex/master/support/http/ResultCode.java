/*
 * Holds the server's result code strings and two helpers: isSuccess compares a code with SUCCESS,
 * and handleException turns network exceptions into user-facing messages.
 */
package com.fenremex.master.support.http;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * <p>服务器返回code</p>
 */
public class ResultCode {
    /** 成功 */
    public static final String SUCCESS = "SUCCESS";

    /** 参数错误 */
    public static final String PARAMETER_ERROR = "PARAMETER_ERROR";

    /** 系统错误 */
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";

    /** 失败 */
    public static final String FAIL = "FAIL";

    /** 抢标已存在 */
    public static final String BID_EXIT = "BID_EXIT";

    /** 抢单已存在 */
    public static final String ORDER_EXIT = "ORDER_EXIT";

    /** 请求超时 */
    public static final String TIMEOUT = "REQUEST_TIMEOUT";

    /** 没有网络 */
    public static final String NO_NET  = "NO_NET";

    /**
     * Calling equals on the constant makes a null code return false rather than throw.
     */
    public static boolean isSuccess(String code){
        return SUCCESS.equals(code);
    }

    /**
     * Only timeout and connect failures get a message; any other exception, or null, returns an
     * empty string.
     */
    public static String handleException(Exception e){
        String exceptionInfo = "";
        if (e instanceof SocketTimeoutException) {
            exceptionInfo = "请求超时";
        } else if (e instanceof ConnectException) {
            exceptionInfo = "网络连接失败";
        }
        return exceptionInfo;
    }
}
