package com.fenremex.master.support.http;

public interface BaseLoadDataCallback {
    /**
     * 错误的结果
     * @param errorCode
     * @param errorMsg
     */
    void onError(String errorCode,String errorMsg,Exception e);

    /**
     * 无网络
     */
    void onNonet();

    /**
     * 返回空
     */
    void onEmpty();
}
