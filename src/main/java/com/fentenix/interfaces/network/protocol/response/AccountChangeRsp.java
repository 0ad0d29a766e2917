/*
 * Parses the reply to "AccountChange": answers accepts only that command id, and bodyReadFrom
 * fills the account and its charge types from the body, leaving either null when its key is
 * absent.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to an account change (login or switch): the new account and its charge types.
 */
public class AccountChangeRsp extends Response {
	private Account_Schema AccountInfo;
	public List<Paytype_Schema> RechrTypeList;

	@Override
	protected boolean answers(String cmdID) {
		return "AccountChange".equals(cmdID);
	}

	@Override
	protected void bodyReadFrom(JSONObject in) throws JSONException {
		// A present key with a non-object value gives optJSONObject null, which readFrom ignores,
		// so AccountInfo keeps Account_Schema defaults such as AccountType "Q".
		if (in.has("AccountInfo")) {
			AccountInfo = new Account_Schema();
			AccountInfo.readFrom(in.optJSONObject("AccountInfo"));
		}
		if (in.has("RechrTypeList"))
			RechrTypeList = Paytype_Schema.readList(in.optJSONArray("RechrTypeList"));
	}

	public Account_Schema getAccountInfo() {
		return AccountInfo;
	}
}
