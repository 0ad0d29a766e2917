package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay (or charge) type offered by the server. Amounts are in fen; Discount and RechrRate are
 * percents (Discount above 100 is a surcharge).
 */
public class Paytype_Schema extends ABSIO implements Serializable {
	/**
	 * The static map below is not part of the serialized form; Java serialization skips static
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	// pay type -> description line shown under the pay type ("PayTypeInfo" of each pay type)
	public static Map<Integer, String> mPayInfoMap = new HashMap<Integer, String>();

	public int PayType;
	public String PayTypeDesc;
	/**
	 * 100 charges the full price. For example, Discount 95 on 1000 fen gives 950 fen, and 105
	 * gives 1050.
	 */
	public int Discount = 100;
	public int IfSplit;
	public int Minpayfee;
	public int MaxPayFee;
	public int RechrRate;
	// index into the bound cards, -1 = none
	public int fastPayIndex = -1;
	// 1 = the server asks for the pay password
	public int reqPayPwd;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("PayType"))
			PayType = in.getInt("PayType");
		if (in.has("PayTypeDesc"))
			PayTypeDesc = in.getString("PayTypeDesc");
		if (in.has("Discount"))
			Discount = in.getInt("Discount");
		if (in.has("IfSplit"))
			IfSplit = in.getInt("IfSplit");
		if (in.has("Minpayfee"))
			Minpayfee = in.getInt("Minpayfee");
		if (in.has("MaxPayFee"))
			MaxPayFee = in.getInt("MaxPayFee");
		if (in.has("RechrRate"))
			RechrRate = in.getInt("RechrRate");
		if (in.has("fastPayIndex"))
			fastPayIndex = in.getInt("fastPayIndex");
		if (in.has("reqPayPwd"))
			reqPayPwd = in.getInt("reqPayPwd");
		// Keyed by the PayType read above, or 0 when this object had none. The map is shared by
		// all instances, so a later reply overwrites the text for the same type.
		if (in.has("PayTypeInfo"))
			mPayInfoMap.put(PayType, in.getString("PayTypeInfo"));
	}

	/** Reads a JSON array of pay types; null gives null. */
	public static List<Paytype_Schema> readList(JSONArray in) throws JSONException {
		if (null == in)
			return null;
		// A non-object element still adds a pay type with defaults (PayType 0, Discount 100,
		// fastPayIndex -1).
		List<Paytype_Schema> list = new ArrayList<Paytype_Schema>(in.length());
		for (int i = 0; i < in.length(); i++) {
			Paytype_Schema schema = new Paytype_Schema();
			schema.readFrom(in.optJSONObject(i));
			list.add(schema);
		}
		return list;
	}
}
