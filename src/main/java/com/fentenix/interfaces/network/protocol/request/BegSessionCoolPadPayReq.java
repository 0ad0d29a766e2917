package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.authentactor.AccountBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "BegSession" for a payer logged in through a third party: also carries that account as
 * "ThirdAccount" {"LoginName", "UserID", "Token"}.
 */
public class BegSessionCoolPadPayReq extends BegSessionCardPayReq {
	private final AccountBean thirdAccount;

	public BegSessionCoolPadPayReq(String cpXml, String cfgVersion, AccountBean thirdLoginAccount) {
		super(cpXml, cfgVersion);
		this.thirdAccount = thirdLoginAccount;
	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		// The parent's keys go in first. A null account sends the plain BegSession body.
		super.writeTo(out);
		if (thirdAccount != null) {
			JSONObject account = new JSONObject();
			account.put("LoginName", thirdAccount.loginName);
			account.put("UserID", thirdAccount.userID);
			// This Token is nested inside ThirdAccount, so HttpReqTask still adds the top-level
			// session Token beside it.
			account.put("Token", thirdAccount.token);
			out.put("ThirdAccount", account);
		}
		return out;
	}
}
