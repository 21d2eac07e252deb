/*
 * Callback with two no-argument methods that report only success or failure and pass no data.
 */
package com.duowan.bbs.api;

public interface GetYYuidOrUidListener {

	void onSuccess();

	void onError();

}
