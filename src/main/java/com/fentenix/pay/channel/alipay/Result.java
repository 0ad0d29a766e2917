package com.fentenix.pay.channel.alipay;

/**
 * The Alipay SDK result string, e.g. "resultStatus={9000};memo={...};result={...}".
 * A null or malformed string gives an empty status, never null.
 */
public class Result {

	private static final String STATUS_KEY = "resultStatus={";

	private final String resultStatus;

	public Result(String rawResult) {
		String status = "";
		if (rawResult != null) {
			int start = rawResult.indexOf(STATUS_KEY);
			// No key, or no closing brace, leaves the status "".
			if (start >= 0) {
				start += STATUS_KEY.length();
				// Searches from after "{", so braces earlier in the string cannot end the value.
				// For example, "resultStatus={9000};memo={}" gives "9000".
				int end = rawResult.indexOf('}', start);
				if (end >= 0) {
					status = rawResult.substring(start, end).trim();
				}
			}
		}
		this.resultStatus = status;
	}

	/** The value between the braces after "resultStatus=", or "" when absent. */
	public String getResultStatus() {
		return resultStatus;
	}
}
