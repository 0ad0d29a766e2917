package com.fentenix.interfaces.network.framwork;

import com.fentenix.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the cashier server replies: the header at the top level, then the body of the subclass.
 */
public abstract class Response extends ABSIO {
	/**
	 * Made with the object and filled by readFrom, so getmHeader never returns null.
	 */
	protected final ABSHeader mHeader = new ABSHeader();

	public ABSHeader getmHeader() {
		return mHeader;
	}

	/** Whether this reply type answers the command named by a reply's CmdID. */
	protected abstract boolean answers(String cmdID);

	protected abstract void bodyReadFrom(JSONObject in) throws JSONException;

	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if (null == in)
			return;
		// Header first, then body. Both read the same top-level object, so body keys sit beside
		// CmdID, RetCode and ErrMsg.
		mHeader.readFrom(in);
		bodyReadFrom(in);
	}

	/**
	 * Decodes json as a reply of type cls. Gives null for null json, for a CmdID that type does not
	 * answer, or for a body that cannot be read. JSON without a CmdID (the transport error JSON,
	 * {"RetCode": -1|-2|-99, "ErrMsg": ..}) decodes, so every caller can read its header.
	 */
	public static <T extends Response> T decodeJson(Class<T> cls, JSONObject json) {
		if (cls == null || json == null)
			return null;
		try {
			// cls needs a no-argument constructor reachable from here; otherwise the catch gives
			// null.
			T rsp = cls.getDeclaredConstructor().newInstance();
			String cmdID = json.optString("CmdID", "");
			if (cmdID.length() != 0 && !rsp.answers(cmdID)) {
				AppLog.info(cls.getSimpleName() + " does not answer CmdID " + cmdID);
				return null;
			}
			rsp.readFrom(json);
			return rsp;
		} catch (Exception e) {
			AppLog.error("decodeJson " + cls.getSimpleName() + " failed: " + e);
			return null;
		}
	}
}
