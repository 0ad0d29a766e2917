package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to "Order": the order the server created (or the pending one for 6110/6111) and the view
 * settings.
 */
public class OrderRsp extends Response {
	private OrderInfo orderInfo;
	private View_Schema viewSchema;

	/**
	 * The created order: its id, the channel that serves it (payChannel, e.g. 9 = Tenpay plugin)
	 * and the channel's pay parameter.
	 */
	public static class OrderInfo extends ABSIO {
		public String OrderID;
		/**
		 * Boxed so an absent channel stays null instead of reading as 0.
		 */
		public Integer payChannel;
		public String PayParam;

		@Override
		public void readFrom(JSONObject in) throws JSONException {
			// Null comes from optJSONObject on a non-object "OrderInfo" and leaves all three
			// fields null.
			if (null == in)
				return;
			if (in.has("OrderID"))
				OrderID = in.getString("OrderID");
			// getInt throws on a non-numeric value, which fails the read of the whole reply.
			if (in.has("payChannel"))
				payChannel = in.getInt("payChannel");
			if (in.has("PayParam"))
				PayParam = in.getString("PayParam");
		}
	}

	@Override
	protected boolean answers(String cmdID) {
		return "Order".equals(cmdID);
	}

	@Override
	protected void bodyReadFrom(JSONObject in) throws JSONException {
		// An absent key leaves the field null, so getOrderInfo and getView can return null.
		if (in.has("OrderInfo")) {
			orderInfo = new OrderInfo();
			orderInfo.readFrom(in.optJSONObject("OrderInfo"));
		}
		// The key is "ViewSchema" here, but "viewInfo" in the BegSession reply.
		if (in.has("ViewSchema")) {
			viewSchema = new View_Schema();
			viewSchema.readFrom(in.optJSONObject("ViewSchema"));
		}
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public View_Schema getView() {
		return viewSchema;
	}
}
