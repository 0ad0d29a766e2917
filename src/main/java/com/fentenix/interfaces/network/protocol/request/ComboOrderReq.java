/*
 * Extends the order request body with one extra key, Balance_A, written after everything OrderReq
 * puts.
 */
package com.fentenix.interfaces.network.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wallet order that may also spend the bonus balance: adds "Balance_A".
 */
public class ComboOrderReq extends OrderReq {
	private final long balanceA;

	public ComboOrderReq(int payType, String payInfo, String feeID, long finalPayPrice,
			int ignoreLast, String payPwd, String transID, long balance_a) {
		super(payType, payInfo, feeID, finalPayPrice, ignoreLast, payPwd, transID);
		this.balanceA = balance_a;
	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// The parent fills out first, so a parent key also named Balance_A would be overwritten
		// here.
		super.writeTo(out);
		out.put("Balance_A", balanceA);
		return out;
	}
}
