// Stand-in for the Tenpay service SDK's com.tenpay.android.service.TenpayServiceHelper (not served
// by any registry here). It reports the service as installed and answers every pay call with the
// cancel reply, unless a test set otherwise through the static setters.
package com.tenpay.android.service;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class TenpayServiceHelper {

    /** Reply of the real service when the payer cancels. */
    public static final String REPLY_CANCEL =
            "{\"statusCode\":\"66200003\",\"info\":\"操作已取消\",\"result\":\"\"}";
    /** Reply of the real service for a paid order. */
    public static final String REPLY_PAID =
            "{\"statusCode\":\"0\",\"info\":\"支付成功\",\"result\":\"\"}";

    private static volatile boolean installed = true;
    private static volatile String nextReply;
    private static volatile int installRequests;

    public TenpayServiceHelper(Context context) {
    }

    /** Test hook: whether the service counts as installed (default true). */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** Test hook: the JSON reply of the next pay call only, e.g. REPLY_PAID. */
    public static void setNextReply(String replyJson) {
        nextReply = replyJson;
    }

    /** Test hook: how many times the installer was asked for. */
    public static int getInstallRequests() {
        return installRequests;
    }

    public boolean isTenpayServiceInstalled() {
        return installed;
    }

    /** The real helper opens the service's installer; here the request is only counted. */
    public void installTenpayService() {
        installRequests++;
    }

    /** Replies on the handler with message {@code what} whose obj is the reply JSON text. */
    public void pay(Map<String, String> params, Handler handler, int what) {
        String reply = nextReply;
        nextReply = null;
        handler.sendMessage(handler.obtainMessage(what, reply != null ? reply : REPLY_CANCEL));
    }
}
