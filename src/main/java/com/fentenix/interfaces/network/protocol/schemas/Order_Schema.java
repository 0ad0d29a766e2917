package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's order as the server keeps it for the session: names, transaction id, fee item and the
 * pay types offered for it.
 */
public class Order_Schema extends ABSIO {
	public String AppName;
	public String WaresName;
	public String TransID;
	public Feeinfo_Schema Feeinfo;
	public List<Paytype_Schema> PaytypeList;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("AppName"))
			AppName = in.getString("AppName");
		if (in.has("WaresName"))
			WaresName = in.getString("WaresName");
		if (in.has("TransID"))
			TransID = in.getString("TransID");
		// Created whenever the key exists. If the value is not an object, FeeID stays null and
		// Price stays 0.
		if (in.has("Feeinfo")) {
			Feeinfo = new Feeinfo_Schema();
			Feeinfo.readFrom(in.optJSONObject("Feeinfo"));
		}
		// Null when the key is absent or the value is not an array.
		if (in.has("PaytypeList"))
			PaytypeList = Paytype_Schema.readList(in.optJSONArray("PaytypeList"));
	}
}
