package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.HttpReqTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "PaypwdCheck": asks whether the given pay password is the account's.
 */
public class PaypwdCheckReq implements HttpReqTask.Body {
	private final String payPwd;

	public PaypwdCheckReq(String pwd) {
		this.payPwd = pwd;
	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// A null password drops the key, so the body is then empty rather than carrying null.
		out.put("PayPwd", payPwd);
		return out;
	}
}
