package com.fentenix.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A protocol object that reads itself from the cashier server's JSON (keys = public field names).
 */
public abstract class ABSIO {

	/**
	 * Implementations may throw JSONException on a wrongly typed key; Response.decodeJson turns
	 * that into null.
	 */
	public abstract void readFrom(JSONObject in) throws JSONException;

	/** Replies are only read: writing gives null unless a class says otherwise. */
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// Callers must expect null from a type that only reads.
		return null;
	}
}
