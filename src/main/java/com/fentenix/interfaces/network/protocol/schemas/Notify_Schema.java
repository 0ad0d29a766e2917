package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page the SDK opens after a confirmed payment (the merchant's return page).
 */
public class Notify_Schema extends ABSIO {
	public String notifyUrl;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("notifyUrl"))
			notifyUrl = in.getString("notifyUrl");
	}

	/** Reads a JSON array of pages; null gives null. */
	public static Notify_Schema[] readArray(JSONArray in) throws JSONException {
		if (null == in)
			return null;
		// Entries for non-object elements have a null notifyUrl. Skip them before opening a page.
		Notify_Schema[] list = new Notify_Schema[in.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Notify_Schema();
			list[i].readFrom(in.optJSONObject(i));
		}
		return list;
	}
}
