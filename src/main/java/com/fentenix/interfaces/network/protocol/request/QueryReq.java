/*
 * Builds the body of a "Query" request: writeTo puts the order id under "OrderID" into the given
 * JSON object and returns that same object.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.HttpReqTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Query": asks for the result of an order.
 */
public class QueryReq implements HttpReqTask.Body {
	private final String orderID;

	public QueryReq(String orderId) {
		this.orderID = orderId;
	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		out.put("OrderID", orderID);
		return out;
	}
}
