/*
 * Calls that mark loading work as started and finished.
 */
package com.wellaren.activity.auth;

public interface OnLoadingListener {
	void onLoadingStart();

	void onLoadingFinish();
}
