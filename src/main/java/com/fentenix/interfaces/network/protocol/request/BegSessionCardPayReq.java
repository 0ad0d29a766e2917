package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.HttpReqTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "BegSession": opens a cashier session for the app's order (CpXml) and tells the server which
 * settings version the SDK already has.
 */
public class BegSessionCardPayReq implements HttpReqTask.Body {
	private final String cpXml;
	private final String cfgVersion;

	public BegSessionCardPayReq(String cpXml, String cfgVersion) {
		this.cpXml = cpXml;
		this.cfgVersion = cfgVersion;
	}

	/** Puts "CpXml" and "CfgVersion" (absent values are left out) into out. */
	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// Written on every call, so the same out can be reused by a subclass that adds its keys
		// afterwards.
		out.put("CpXml", cpXml);
		out.put("CfgVersion", cfgVersion);
		return out;
	}

	@Override
	public String toString() {
		try {
			// A fresh object, so logging never touches the sent request. The text lacks the Token
			// that HttpReqTask adds.
			return writeTo(new JSONObject()).toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
