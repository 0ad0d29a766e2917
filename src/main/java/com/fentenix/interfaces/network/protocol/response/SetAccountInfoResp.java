package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to "SetAccountInfo" (pay password, no-password limit) and to "PaypwdCheck": the account
 * and user after the change, and the session's order when the server sends it again.
 */
public class SetAccountInfoResp extends Response {
	public Account_Schema AccountInfo;
	public User_Schema userInfo;
	public Order_Schema order;

	@Override
	protected boolean answers(String cmdID) {
		// One reply type serves both commands. Both are read as the same three optional parts.
		return "SetAccountInfo".equals(cmdID) || "PaypwdCheck".equals(cmdID);
	}

	@Override
	protected void bodyReadFrom(JSONObject in) throws JSONException {
		if (in.has("AccountInfo")) {
			AccountInfo = new Account_Schema();
			AccountInfo.readFrom(in.optJSONObject("AccountInfo"));
		}
		if (in.has("userInfo")) {
			userInfo = new User_Schema();
			userInfo.readFrom(in.optJSONObject("userInfo"));
		}
		// The key here is lower-case "order", unlike "OrderInfo" elsewhere. Absent leaves the
		// field null.
		if (in.has("order")) {
			order = new Order_Schema();
			order.readFrom(in.optJSONObject("order"));
		}
	}
}
