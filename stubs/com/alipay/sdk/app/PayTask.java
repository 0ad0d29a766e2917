// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry here).
// pay(String) answers the cancel result unless a test set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The result string Alipay gives when the payer cancels. */
    public static final String RESULT_CANCEL = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next pay call only (e.g. "resultStatus={9000};memo={};result={...}"). */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    /** Blocks in the real SDK while the Alipay UI runs; answers at once here. */
    public String pay(String orderInfo) {
        // orderInfo is ignored here; the real SDK sends it to Alipay.
        String result = nextResult;
        nextResult = null;
        return result != null ? result : RESULT_CANCEL;
    }
}
