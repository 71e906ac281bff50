/*
 * Shared string constants: log tag, request codes, default city, a storage key, confirmation
 * messages shown to users, server status codes and path segments.
 */
package com.fenremex.master;

public class Constants {

    public final static String LOG_TAG = "ZXSF_MASTER";
    public static final String USER_TYPE = "1";
    public static final String DEF_CITY = "深圳";
    public static final String SAVE_LOGIN = "userInfo";
    public static final String MY_DECORATE = "感谢您申请我们的装修服务。点击确定，装修师傅网客服将会和您联系";
    public static final String LOOK_DECORATE = "感谢您挑选我们的装修队长为您免费量房。点击确定，装修队长将会和您联系确定量房时间";
    public static final String CLASSIFY = "2";
    public static final String SUCCESS = "SUCCESS";
    //帐号未注册
    public static final String ACCOUNT_UNREGISTER="ACCOUNT_UNREGISTER";

    /**
     * Path segments each start and end with a slash.
     */
    public static final String ARTICLE = "/article/";
    public static final String ZXGS = "/zxgs/";

    public static final String BJFA = "/bjfa/";
    public static final String PICTURE = "/pictures/";
    public static final String SEEPIC = "/seepic/";

}
