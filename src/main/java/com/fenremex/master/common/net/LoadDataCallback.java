/*
 * Adds typed success data and a finish notice to the base failure callbacks.
 */
package com.fenremex.master.common.net;

public interface LoadDataCallback<T> extends BaseLoadDataCallback {
    void onSuccess(T data);

    void onFinish();
}
