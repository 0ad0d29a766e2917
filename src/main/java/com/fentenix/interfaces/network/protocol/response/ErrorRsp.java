package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any reply read for its header only: the transport error JSON of HttpReqTask
 * ({"RetCode": -1|-2|-99, "ErrMsg": ..}) or a server refusal.
 */
public class ErrorRsp extends Response {

	@Override
	protected boolean answers(String cmdID) {
		// Matches every command id, so any reply can be read through this class.
		return true;
	}

	/** Reads "RetCode" and "ErrMsg" from the top level; null or unreadable JSON keeps -99. */
	@Override
	public void bodyReadFrom(JSONObject in) {
		try {
			mHeader.readFrom(in);
		} catch (JSONException e) {
			// Only logged, never thrown, so reading this reply never fails.
			AppLog.error("ErrorRsp: " + e);
		}
	}

	public int getRetCode() {
		return mHeader.RetCode;
	}

	public String getErrorMsg() {
		return mHeader.ErrMsg;
	}
}
