/*
 * String codes that compare request results, plus a mapper from network exceptions to messages.
 */
package com.fenremex.master.common.net;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ResultCode {
    public static final String SUCCESS = "SUCCESS";
    public static final String FALL = "FALL";
    public static final String NO_NET = "NO_NET";
    public static final String PARAMETER_ERROR = "PARAMETER_ERROR";
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";
    public static final String BID_EXIT = "BID_EXIT";
    public static final String ORDER_EXIT = "ORDER_EXIT";
    public static final String TIMEOUT = "REQUEST_TIMEOUT";

    /**
     * Written as SUCCESS.equals(code), so a null code returns false instead of throwing.
     */
    public static boolean isSuccess(String code){
        if (SUCCESS.equals(code)){
            return true;
        }
        return false;
    }


    /**
     * Returns one message for a socket timeout and another for a failed connection. Any other
     * exception, including null, gives an empty string.
     */
    public static String handleException(Exception e) {

        String msg = "";
        if (e instanceof SocketTimeoutException) {
            msg = "请求超时";
        } else if (e instanceof ConnectException) {
            msg = "网络连接失败";
        }
        return msg;
    }
}
