/*
 * View contract for four display states: error, empty, no network, loading.
 */
package com.fenremex.master.common.net;

public interface LoadDataView {

	void showError();

	void showEmpty();

	void showNonet();

	void showLoading();
	
}
