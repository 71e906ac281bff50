/*
 * Adds a typed success result and a completion notice to the failure callbacks.
 */
package com.fenremex.master.support.net;

public interface LoadDataCallback<T> extends BaseLoadDataCallback {
	void onSuccess(T t);

	void onFinish();
}
