/*
 * App-wide shared values: a mutable running flag, key names for the stored version and tokens, and
 * fixed page addresses for coupons, recommendations, and decoration articles and pictures.
 */
package com.fenremex.master.app.config;

public class Constants {
    /**
     * Not final, so any code can read or change it; it starts false each time the process starts.
     */
    public static boolean appIsRunning = false;//app是否运行

    public static final String LAST_VERSION = "LAST_VERSION"; // 当前版本
    public static final String BIND_TOKEN = "BIND_TOKEN";

    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    //banner链接
    public static final String COUPONS = "http://203.0.113.10:7085/selMycouPon!selMycouPon.action"; // 我的优惠券
    public static final String ENTER = "http://203.0.113.10:7085/downLoad!downLoad.action";//存号
    public static final String RECOMMEND_LIST = "http://203.0.113.10:7085/selRecommendList!selRecommendList.action";//获取居间的推荐列表
    public static final String RECOMMEND = "http://203.0.113.10:7085/recShow!recShow.action";//提交推荐表单
    public static final String ZXGS = "http://m.decor-app.example/zxgs/";//装修公式
    /**
     * TIP and SEEPIC hold the same address, so pages opened through either load the same place.
     */
    public static final String TIP = "http://m.decor-app.example/seepic/";
    public static final String ARTICLE = "http://m.decor-app.example/article/";//文章
    public static final String BJFA = "http://m.decor-app.example/bjfa/";
    public static final String PICTURE = "http://m.decor-app.example/pictures/";
    public static final String SEEPIC = "http://m.decor-app.example/seepic/";


}
