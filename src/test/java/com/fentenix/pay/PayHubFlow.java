package com.fentenix.pay;

import android.app.Activity;
import android.app.Dialog;

import com.fentenix.CashierTestSupport;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.tenpay.android.service.TenpayServiceHelper;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** The payer's moves on the normal pay hub, shared by this package's tests. */
abstract class PayHubFlow extends CashierTestSupport {

    /**
     * TenpayServiceHelper's installed flag is static, so a test that clears it would otherwise
     * leak into later tests.
     */
    @After
    public void resetTenpay() {
        TenpayServiceHelper.setInstalled(true);
    }

    static final String CP_ORDER_ID = "cp-pay-hub";

    PayHubActivity openHub() {
        // The Price of 1250 is in fen (12.50元 on the hub), and CP_ORDER_ID is part of the string
        // serverSign hashes.
        CoolPadPay.startPay(app, 1, "3000001", "<CpOrder><AppID>3000001</AppID><WaresName>金币礼包</WaresName>"
                + "<Price>1250</Price><CpOrderID>" + CP_ORDER_ID + "</CpOrderID></CpOrder>", callback);
        return next(app, PayHubActivity.class);
    }

    /** Waits for the order the payer's tap made on the stand-in and returns its id. */
    String newOrder(String previous) {
        // A previous id makes the wait skip that order; null waits for any first order.
        waitUntil("a new order", () -> server.lastOrderId() != null && !server.lastOrderId().equals(previous));
        return server.lastOrderId();
    }

    /** Whether any loading or query progress dialog is still up. */
    static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Shown dialogs include dismissed ones, hence the isShowing check; only progress
            // dialogs count.
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static boolean closed(Activity a) {
        // isDestroyed is checked as well, since a finished hub may already be destroyed.
        return a.isFinishing() || a.isDestroyed();
    }
}
