package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payer's account. AccountType "Q" not logged in, "R" registered, "T" with a pay password.
 * Balance_A is the bonus balance (tenths of a coin, the unit of fen); the main balance and the
 * bound cards come as resources (ResrcType 10 and 20).
 */
public class Account_Schema extends ABSIO {
	public String LoginName;
	public String AccountID;
	/**
	 * Starts empty, never null. An absent key keeps it empty, and a non-array value replaces it
	 * with an empty array.
	 */
	public Resource_Schema[] ResrcList = new Resource_Schema[0];
	/**
	 * readFrom does not reset fields, so an absent key keeps the previous value (0 on a new
	 * object).
	 */
	public int NoPwdLimit;
	/**
	 * Stays "Q" when the server sends no AccountType.
	 */
	public String AccountType = "Q";
	public int AStatus;
	public String tips;
	public long Balance_A;
	public List<Paytype_Schema> RechrTypeList;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		if (in.has("LoginName"))
			LoginName = in.getString("LoginName");
		if (in.has("AccountID"))
			AccountID = in.getString("AccountID");
		if (in.has("ResrcList")) {
			JSONArray array = in.optJSONArray("ResrcList");
			ResrcList = new Resource_Schema[array == null ? 0 : array.length()];
			for (int i = 0; i < ResrcList.length; i++) {
				// Every slot is filled, even for an element that is not an object.
				ResrcList[i] = new Resource_Schema();
				ResrcList[i].readFrom(array.optJSONObject(i));
			}
		}
		if (in.has("NoPwdLimit"))
			NoPwdLimit = in.getInt("NoPwdLimit");
		if (in.has("AccountType"))
			AccountType = in.getString("AccountType");
		if (in.has("AStatus"))
			AStatus = in.getInt("AStatus");
		if (in.has("tips"))
			tips = in.getString("tips");
		if (in.has("Balance_A"))
			Balance_A = in.getLong("Balance_A");
		if (in.has("RechrTypeList"))
			RechrTypeList = Paytype_Schema.readList(in.optJSONArray("RechrTypeList"));
	}
}
