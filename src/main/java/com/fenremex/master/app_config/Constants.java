/*
 * Holds shared string constants: web page addresses on two hosts, key names, and result
 * identifiers, plus one mutable static flag.
 */
package com.fenremex.master.app_config;

/****
 * Store the constants
 *
 */
public class Constants {
    /**
     * These four addresses use a fixed IP and port instead of a host name.
     */
    public static final String COUPONS = "http://203.0.113.58:7085/selMycouPon!selMycouPon.action";
    public static final String ENTER = "http://203.0.113.58:7085/downLoad!downLoad.action";
    public static final String RECOMMEND = "http://203.0.113.58:7085/recShow!recShow.action";
    public static final String RECOMMEND_LIST = "http://203.0.113.58:7085/selRecommendList!selRecommendList.action";
    public static final String BJFA = "http://m.decor.example/bjfa/";
    public static final String ZXGS = "http://m.decor.example/zxgs/";
    public static final String ARTICLE = "http://m.decor.example/article/";
    public static final String PICTURE = "http://m.decor.example/pictures/";
    public static final String SEEPIC = "http://m.decor.example/seepic/";
    /**
     * the last version number
     */
    public static final String LAST_VERSION = "LAST_VERSION";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String BIND_TOKEN ="BIND_TOKEN";

    /**
     * the status of whether the current process is running
     */
    public static boolean appIsRunning = false;

    /*========================server error identification===================*/
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    public static final String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";
    public static final String  SYSTEM_ERROR= "SYSTEM_ERROR";
    public static final String PARAMETER_ERROR="PARAMETER_ERROR";
}
