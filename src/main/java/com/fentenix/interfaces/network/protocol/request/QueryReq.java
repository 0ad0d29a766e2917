package com.fentenix.interfaces.network.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Query": asks for the result of an order.
 */
public class QueryReq {
	private final String orderID;

	public QueryReq(String orderId) {
		this.orderID = orderId;
	}

	public JSONObject writeTo(JSONObject out) throws JSONException {
		out.put("OrderID", orderID);
		return out;
	}
}
