/*
 * Parses the reply to "BegSession": answers accepts only that command id, and bodyReadFrom reads
 * each body key into its own field independently, so a missing key leaves its field null while the
 * rest are still read. Schema fields get a new object filled by its readFrom; clientCfg and adInfo
 * stay raw JSON objects.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to "BegSession": the session's order, the settings (ParamList, each
 * {"ParamName", "ParamValue"}, and clientCfg, name -> value), the user and account, the view
 * settings, the ad ({"ImageUrl"}), the charge types and the notices.
 */
public class BegSessionCardPayRsp extends Response {
	private Order_Schema OrderInfo;
	private Activity_Schema[] ActivityList;
	public JSONObject[] ParamList;
	public JSONObject clientCfg;
	public User_Schema userInfo;
	public View_Schema viewInfo;
	public JSONObject adInfo;
	public List<Paytype_Schema> RechrTypeList;
	public Account_Schema AccountInfo;

	@Override
	protected boolean answers(String cmdID) {
		return "BegSession".equals(cmdID);
	}

	@Override
	protected void bodyReadFrom(JSONObject in) throws JSONException {
		// A key present with a non-object value still yields a new Order_Schema with default
		// fields, since readFrom returns at once on null.
		if (in.has("OrderInfo")) {
			OrderInfo = new Order_Schema();
			OrderInfo.readFrom(in.optJSONObject("OrderInfo"));
		}
		if (in.has("ActivityList"))
			ActivityList = Activity_Schema.readArray(in.optJSONArray("ActivityList"));
		if (in.has("ParamList")) {
			JSONArray array = in.optJSONArray("ParamList");
			// A missing or non-array value gives a zero-length array rather than null; entries
			// that are not objects become null slots, e.g. [{..}, 5] gives {object, null}.
			ParamList = new JSONObject[array == null ? 0 : array.length()];
			for (int i = 0; i < ParamList.length; i++) {
				ParamList[i] = array.optJSONObject(i);
			}
		}
		// Kept as the raw object; a non-object value leaves clientCfg null.
		if (in.has("clientCfg"))
			clientCfg = in.optJSONObject("clientCfg");
		if (in.has("userInfo")) {
			userInfo = new User_Schema();
			userInfo.readFrom(in.optJSONObject("userInfo"));
		}
		if (in.has("viewInfo")) {
			viewInfo = new View_Schema();
			viewInfo.readFrom(in.optJSONObject("viewInfo"));
		}
		if (in.has("adInfo"))
			adInfo = in.optJSONObject("adInfo");
		// Paytype_Schema.readList also records each entry's PayTypeInfo in the static map shared
		// by all pay types, keyed by pay type.
		if (in.has("RechrTypeList"))
			RechrTypeList = Paytype_Schema.readList(in.optJSONArray("RechrTypeList"));
		if (in.has("AccountInfo")) {
			AccountInfo = new Account_Schema();
			AccountInfo.readFrom(in.optJSONObject("AccountInfo"));
		}
	}

	public Order_Schema getOrderInfo() {
		return OrderInfo;
	}

	public Activity_Schema[] getActivityList() {
		return ActivityList;
	}
}
