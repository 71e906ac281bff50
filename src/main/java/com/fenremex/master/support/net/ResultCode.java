/*
 * Holds string codes that server responses are compared against, and turns network exceptions into
 * user-facing Chinese messages.
 */
package com.fenremex.master.support.net;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ResultCode {
    /** 参数不全 */
    public static final String PARAMETER_ERROR = "PARAMETER_ERROR";
    /** 成功! */
    public static final String SUCCESS = "SUCCESS";
    public static final String BID_EXIT = "BID_EXIT";
    /** 订单存在 */
    public static final String ORDER_EXIT = "ORDER_EXIT";
    /** 请求超时 */
    public static final String TIMEOUT = "REQUEST_TIMEOUT";
    /** 失败! */
    public static final String FAIL = "FAIL";
    /** 系统错误! */
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";
    /** 无网络! */
    public static final String NO_NET = "NO_NET";

    /** 判断返回成功，是否为 SUCCESS ... */
    public static boolean isSuccess(final String code) {
        // Calling equals on the constant makes a null code return false instead of throwing.
        return SUCCESS.equals(code);
    }

    public static String handleException(Exception e) {
        // A SocketTimeoutException gives the timeout text and a ConnectException gives the
        // connection-failure text. Any other exception, or null, gives the empty string.
        String codeString = "";
        if (e instanceof SocketTimeoutException) {
            codeString = "请求超时";
        } else if (e instanceof ConnectException) {
            codeString = "网络连接失败";
        }
        return codeString;
    }

}
