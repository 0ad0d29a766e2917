/*
 * Holds a login session read from JSON: a token with its expiry, the login name, the user ID, and
 * a voucher with its own expiry, each copied only when its capitalized key is present.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class User_Schema extends ABSIO {

	public String token;
	public long tExpire;
	public String loginName;
	public String userID;

	public String voucher;
	public long voExpire;


	public User_Schema() {
	}

	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;

		if (in.has("Token"))
			token = in.getString("Token");
		
		// getLong also accepts numeric strings; a non-numeric value throws JSONException, which
		// stops reading, so fields already assigned stay set and the later fields do not.
		if (in.has("TExpire"))
			tExpire = in.getLong("TExpire");

		if (in.has("LoginName"))
			loginName = in.getString("LoginName");

		if (in.has("UserID"))
			userID = in.getString("UserID");

		if (in.has("Voucher"))
			voucher = in.getString("Voucher");

		if (in.has("VoExpire"))
			voExpire = in.getLong("VoExpire");

	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		return null;
	}

}
