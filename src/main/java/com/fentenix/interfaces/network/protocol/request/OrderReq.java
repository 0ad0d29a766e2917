package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.HttpReqTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Order": asks the server for an order of the session (or, without TransID and FeeID, a charge
 * of the wallet). Price is in fen.
 */
public class OrderReq implements HttpReqTask.Body {
	private final int payType;
	private final String payInfo;
	private final String feeID;
	private final long price;
	private final int ignoreLast;
	private final String payPwd;
	private final String transID;
	// 1 = pay with the bound card in PayInfo, 0 = bind a new card, -1 = not set
	private int payByFlag = -1;

	public OrderReq(int payType, String payInfo, String feeID, long finalPayPrice, int ignoreLast,
			String payPwd, String transID) {
		this.payType = payType;
		this.payInfo = payInfo;
		this.feeID = feeID;
		this.price = finalPayPrice;
		this.ignoreLast = ignoreLast;
		this.payPwd = payPwd;
		this.transID = transID;
	}

	public void setPayByFlag(int payByFlag) {
		this.payByFlag = payByFlag;
	}

	/** Puts the order's keys into out; absent strings are left out. */
	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// org.json removes a key whose value is null, so a null PayInfo, FeeID, PayPwd or TransID
		// is simply not sent. The int fields and Price are always written.
		out.put("PayType", payType);
		out.put("PayInfo", payInfo);
		out.put("FeeID", feeID);
		out.put("Price", price);
		out.put("IgnoreLast", ignoreLast);
		out.put("PayPwd", payPwd);
		out.put("TransID", transID);
		// Sent as -1 when setPayByFlag was never called, so the key is always present.
		out.put("PayByFlag", payByFlag);
		return out;
	}

	/** The request as JSON for the log, with the pay password masked. */
	@Override
	public String toString() {
		try {
			JSONObject json = writeTo(new JSONObject());
			// PayPwd exists only when payPwd was non-null, so masking never adds a key the request
			// did not carry.
			if (json.has("PayPwd"))
				json.put("PayPwd", "******");
			return json.toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
