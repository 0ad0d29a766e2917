// Stand-in for the UnionPay plugin's pay screen com.unionpay.uppay.PayActivity (not served by any
// registry here). It returns at once with RESULT_OK and extra "pay_result" = "cancel", unless a
// test set another answer for the next start in nextResult ("success", "fail").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    /** Test hook: the "pay_result" of the next start only; null means "cancel". */
    public static volatile String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
