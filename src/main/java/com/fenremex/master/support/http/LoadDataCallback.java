package com.fenremex.master.support.http;

/**
 * <p>
 *     数据加载成功回调接口
 * </p>
 */
public interface LoadDataCallback<T> extends BaseLoadDataCallback {

    /**
     * 执行完成
     */
    void onFinish();

    /**
     * 加载成功，回传数据
     * @param t
     */
    void onSuccess(T t);
}
