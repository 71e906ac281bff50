/*
 * Callbacks for load outcomes without a payload: no network, error, empty.
 */
package com.fenremex.master.support.net;

public interface BaseLoadDataCallback {
	void onNonet();

	void onError(String code, String msg, Exception e);

	void onEmpty();
}
