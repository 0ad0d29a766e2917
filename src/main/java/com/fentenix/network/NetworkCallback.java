package com.fentenix.network;

import org.json.JSONObject;

/**
 * Callback of HttpReqTask, called on the main thread: onPreExecute first, then onPostExeute with
 * the server's reply (which may carry a refusal, RetCode != 0) or onError with
 * {"RetCode": -1|-2|-99, "ErrMsg": ..} when no reply came (OpenIDRetCode), then dismissPD, except
 * for "Query", whose caller closes its dialog and ends its polling itself.
 */
public interface NetworkCallback {

	void onPreExecute();

	/**
	 * Also gets replies with a non-zero RetCode. Check it before using the body.
	 */
	void onPostExeute(JSONObject json);

	void onError(JSONObject json);

	void dismissPD();
}
