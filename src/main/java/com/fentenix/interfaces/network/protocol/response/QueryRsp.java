/*
 * Parses the reply to "Query": answers accepts only that command id, and bodyReadFrom fills
 * account, view, order, return pages, the app's sign and charge types, each only when its key is
 * present, so absent parts stay null. The getters hand out the parsed objects and the array
 * itself.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to "Query": for a paid order the app's sign, the refreshed account, order and view, the
 * charge types and the return page.
 */
public class QueryRsp extends Response {
	private Account_Schema AccountInfo;
	private View_Schema ViewSchema;
	private Order_Schema OrderInfo;
	private Notify_Schema[] NotifyUrl;
	private String AppRespSign;
	public List<Paytype_Schema> RechrTypeList;

	@Override
	protected boolean answers(String cmdID) {
		return "Query".equals(cmdID);
	}

	@Override
	protected void bodyReadFrom(JSONObject in) throws JSONException {
		// Each schema is created before readFrom, so a non-object value still yields an object
		// with default fields instead of null.
		if (in.has("AccountInfo")) {
			AccountInfo = new Account_Schema();
			AccountInfo.readFrom(in.optJSONObject("AccountInfo"));
		}
		if (in.has("ViewSchema")) {
			ViewSchema = new View_Schema();
			ViewSchema.readFrom(in.optJSONObject("ViewSchema"));
		}
		if (in.has("OrderInfo")) {
			OrderInfo = new Order_Schema();
			OrderInfo.readFrom(in.optJSONObject("OrderInfo"));
		}
		// A non-array value makes readArray return null, the same as a missing key.
		if (in.has("NotifyUrl"))
			NotifyUrl = Notify_Schema.readArray(in.optJSONArray("NotifyUrl"));
		if (in.has("AppRespSign"))
			AppRespSign = in.getString("AppRespSign");
		// readList also stores each entry's PayTypeInfo text in the static map in Paytype_Schema,
		// so parsing this reply updates that shared map.
		if (in.has("RechrTypeList"))
			RechrTypeList = Paytype_Schema.readList(in.optJSONArray("RechrTypeList"));
	}

	public Account_Schema getAccountInfo() {
		return AccountInfo;
	}

	public View_Schema getViewSchema() {
		return ViewSchema;
	}

	public Order_Schema getOrderInfo() {
		return OrderInfo;
	}

	public Notify_Schema[] getNotifyUrl() {
		return NotifyUrl;
	}

	public String getAppRespSign() {
		return AppRespSign;
	}
}
