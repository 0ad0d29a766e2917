package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice (marketing activity) shown on the hub: its title and the page it opens.
 */
public class Activity_Schema extends ABSIO {
	public String Title;
	public String Url;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("Title"))
			Title = in.getString("Title");
		if (in.has("Url"))
			Url = in.getString("Url");
	}

	/** Reads a JSON array of notices; null gives null. */
	public static Activity_Schema[] readArray(JSONArray in) throws JSONException {
		if (null == in)
			return null;
		// One entry per element. A non-object element gives an entry with null Title and Url, so
		// the length always matches the array.
		Activity_Schema[] list = new Activity_Schema[in.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Activity_Schema();
			list[i].readFrom(in.optJSONObject(i));
		}
		return list;
	}
}
