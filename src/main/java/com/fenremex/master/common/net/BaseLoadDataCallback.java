/*
 * Failure callbacks: an error with action, code and exception, no network, or an empty result.
 */
package com.fenremex.master.common.net;

public interface BaseLoadDataCallback {
    void onError(String action, String code, Exception e);

    void onNonet();

    void onEmpty();
}
