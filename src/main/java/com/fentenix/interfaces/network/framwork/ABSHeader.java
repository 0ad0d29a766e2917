package com.fentenix.interfaces.network.framwork;

import com.fentenix.interfaces.paycode.OpenIDRetCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-level "CmdID", "RetCode" and "ErrMsg" of every cashier server reply (and of the error
 * JSON HttpReqTask makes for a transport failure, which has no CmdID).
 */
public class ABSHeader extends ABSIO {
	public static final String Version_Sdk = "1.0.0";

	public String CmdID;
	// A reply without a RetCode counts as no answer.
	public int RetCode = OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP;
	public String ErrMsg;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		// Each key is read only when present, so an absent one keeps its default. A RetCode that
		// is not a number throws, and Response.decodeJson then gives null.
		if (in.has("CmdID"))
			CmdID = in.getString("CmdID");
		if (in.has("RetCode"))
			RetCode = in.getInt("RetCode");
		if (in.has("ErrMsg"))
			ErrMsg = in.getString("ErrMsg");
	}
}
