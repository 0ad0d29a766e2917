package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fee item of an order: its id, price in fen and the text shown with it.
 */
public class Feeinfo_Schema extends ABSIO {
	public String FeeID;
	/**
	 * Fen, so 100 is one yuan. An absent Price stays 0.
	 */
	public int Price;
	public String FeeTip;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("FeeID"))
			FeeID = in.getString("FeeID");
		// getInt throws on a non-numeric Price and fails the read of the enclosing reply.
		if (in.has("Price"))
			Price = in.getInt("Price");
		if (in.has("FeeTip"))
			FeeTip = in.getString("FeeTip");
	}
}
