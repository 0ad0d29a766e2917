package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.HttpReqTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "SetAccountInfo", in three forms: the no-password limit (checked with the current pay
 * password), a first pay password, or a new pay password with the old one.
 */
public class SetAccountInfoReq implements HttpReqTask.Body {
	// null = the limit is not changed
	private Integer noPwdLimit;
	private String payPwd;
	private String oldPayPwd;
	private String token;

	public SetAccountInfoReq(int noPwdLimit, String encPwd) {
		this.noPwdLimit = noPwdLimit;
		this.payPwd = encPwd;
	}

	/**
	 * First pay password: neither a limit nor an old password is written.
	 */
	public SetAccountInfoReq(String encPwd) {
		this.payPwd = encPwd;
	}

	public SetAccountInfoReq(String encNewPwd, String encOldPwd) {
		this.payPwd = encNewPwd;
		this.oldPayPwd = encOldPwd;
	}

	/**
	 * Optional; without this call no "Token" key is written.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/** Puts "NoPwdLimit" (when set), "PayPwd", "OldPayPwd" and "Token" (when present). */
	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// noPwdLimit is boxed so that null drops the key. Only the (int, String) constructor sends
		// NoPwdLimit.
		out.put("NoPwdLimit", noPwdLimit);
		out.put("PayPwd", payPwd);
		out.put("OldPayPwd", oldPayPwd);
		out.put("Token", token);
		return out;
	}
}
