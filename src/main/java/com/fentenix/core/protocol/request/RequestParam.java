package com.fentenix.core.protocol.request;

import java.io.Serializable;

/**
 * One named value of a fast-pay request (e.g. VerifyCode) or of a server reply (e.g. GetSmsTime).
 * Serializable because replies travel to the SMS screen as an intent extra.
 */
public class RequestParam implements Serializable {

    /**
     * Either may be null; JSONObject.put then leaves that key out of the request.
     */
    public String name;
    public String value;

    public RequestParam() {
    }

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
