package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View settings from the server: registration lead flag and text, the hub style
 * (PayHubLeadFlag: 0 normal, 1 wallet, 2 mini) and the text shown under each pay type.
 */
public class View_Schema extends ABSIO {
	public int LeadRegFlag;
	public int PayHubLeadFlag;
	public String RegInfo;
	// pay type (as text) -> text shown under it
	public JSONObject Shows;

	public int getLeadRegFlag() {
		return LeadRegFlag;
	}

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		// An absent PayHubLeadFlag stays 0, the normal hub.
		if (in.has("LeadRegFlag"))
			LeadRegFlag = in.getInt("LeadRegFlag");
		if (in.has("PayHubLeadFlag"))
			PayHubLeadFlag = in.getInt("PayHubLeadFlag");
		if (in.has("RegInfo"))
			RegInfo = in.getString("RegInfo");
		// A non-object value leaves Shows null; look entries up by the pay type as a string, e.g.
		// "2".
		if (in.has("Shows"))
			Shows = in.optJSONObject("Shows");
	}
}
