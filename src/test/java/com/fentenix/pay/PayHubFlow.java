package com.fentenix.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fentenix.CashierTestSupport;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cashier.CashierServer;

/** The payer's moves on the normal pay hub, shared by this package's tests. */
abstract class PayHubFlow extends CashierTestSupport {

    static final String ALIPAY_PAID = "resultStatus={9000};memo={};result={}";

    @After
    public void resetTenpay() {
        TenpayServiceHelper.setInstalled(true);
    }

    static final String CP_ORDER_ID = "cp-issue3";
    static final String BASE = "http://127.0.0.1:" + CashierServer.PORT;

    PayHubActivity openHub() {
        CoolPadPay.startPay(app, 1, "3000001", "<CpOrder><AppID>3000001</AppID><WaresName>金币礼包</WaresName>"
                + "<Price>1250</Price><CpOrderID>" + CP_ORDER_ID + "</CpOrderID></CpOrder>", callback);
        return next(app, PayHubActivity.class);
    }

    /** Waits for the order the payer's tap made on the stand-in and returns its id. */
    String newOrder(String previous) {
        waitUntil("a new order", () -> server.lastOrderId() != null && !server.lastOrderId().equals(previous));
        return server.lastOrderId();
    }

    /** Whether any loading or query progress dialog is still up. */
    static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static boolean closed(Activity a) {
        return a.isFinishing() || a.isDestroyed();
    }

    /** The UnionPay plugin screen runs; its result goes back to the hub that started it. */
    static void runPlugin(PayHubActivity hub) {
        ShadowActivity.IntentForResult started = waitForPlugin(hub);
        assertEquals(10, started.requestCode);
        PayActivity plugin = next(hub, PayActivity.class); // off the started list too, or a later next() finds it
        Intent data = shadowOf(plugin).getResultIntent();
        shadowOf(hub).receiveResult(started.intent, shadowOf(plugin).getResultCode(), data);
    }

    static ShadowActivity.IntentForResult waitForPlugin(PayHubActivity hub) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("the UnionPay plugin", () -> (started[0] = shadowOf(hub).getNextStartedActivityForResult()) != null);
        return started[0];
    }
}
