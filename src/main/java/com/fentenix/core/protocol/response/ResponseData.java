package com.fentenix.core.protocol.response;

import com.fentenix.core.protocol.request.RequestParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A reply of the fast-pay server:
 * {"RetCode": 0, "ErrMsg": "", "Type": "verifycode", "Params": [{"Name": "GetSmsTime", "Value": "60"}]}.
 * RetCode/ErrMsg become getError(); Type names the step to show next ("cardno", "cardinfo",
 * "verifycode"), the outcome ("success", "fail", "cancel", "exit"), or is empty.
 */
public class ResponseData implements Serializable {

    public String type;
    private final ErrorInfo error = new ErrorInfo();
    /**
     * Never null. It stays empty when the reply has no Params array.
     */
    private RequestParam[] params = new RequestParam[0];

    public ResponseData(JSONObject json) {
        // A missing Type reads as empty, so the constructor never sets type to null.
        type = json.optString("Type", "");
        // A missing RetCode reads as -1, which PayManager handles as a refusal, not as success.
        error.code = json.optInt("RetCode", -1);
        error.message = json.optString("ErrMsg", "");
        JSONArray list = json.optJSONArray("Params");
        if (list != null) {
            params = new RequestParam[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // A missing Name or Value becomes an empty string.
                params[i] = new RequestParam(item.optString("Name"), item.optString("Value"));
            }
        }
    }

    public ErrorInfo getError() {
        return error;
    }

    public RequestParam[] getParams() {
        return params;
    }

    /** RetCode (0 when the step was accepted) and the server's message. */
    public static class ErrorInfo implements Serializable {
        public int code;
        public String message;
    }
}
