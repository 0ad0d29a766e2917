package com.fentenix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentenix.CashierTestSupport;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Taps the row of the pay type list that shows name. */
    static void tapRow(PayHubActivity hub, String name) {
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) view(hub, "ll_pay_list")).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        fail("no row " + name + " in " + texts(list));
    }

    /** Like waitUntil, but lets the SDK's delayed query retries fall due as well. */
    static void advanceUntil(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Gives anything the SDK might still do a second of real time (and its retries their delays). */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        advanceUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /** The dialog shown last, once one showing message is up. */
    static Dialog dialogSaying(String message) {
        advanceUntil("a dialog saying " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(message);
        });
        return dialog();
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
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        Intent data = shadowOf(plugin).getResultIntent();
        shadowOf(hub).receiveResult(started.intent, shadowOf(plugin).getResultCode(), data);
    }

    static ShadowActivity.IntentForResult waitForPlugin(PayHubActivity hub) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("the UnionPay plugin", () -> (started[0] = shadowOf(hub).getNextStartedActivityForResult()) != null);
        return started[0];
    }
}
