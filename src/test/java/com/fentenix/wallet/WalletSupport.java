package com.fentenix.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentenix.CashierTestSupport;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Taps on list and grid rows, the way to the charge screen, and the UnionPay plugin's answer. */
abstract class WalletSupport extends CashierTestSupport {

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Taps the row of the list or grid under root that shows label. */
    static void tapRow(View root, String label) {
        View row = find(root, label);
        assertNotNull("no row " + label + " in " + texts(root), row);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), label);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The wallet hub pays an order of price fen with too small a balance: 9876 opens the charge screen. */
    ChargeActivity chargeScreen(int balance, int price) {
        server.setHubStyle(1);
        server.setBalance(balance);
        startPay("金币礼包", price);
        FenteNixHubActivity hub = next(app, FenteNixHubActivity.class);
        click(view(hub, "button_submit"), "酷币支付");
        return next(hub, ChargeActivity.class);
    }

    /** Runs the UnionPay plugin screen that caller started and hands its answer back to caller. */
    static void unionPayAnswers(Activity caller) {
        waitUntil("the UnionPay plugin", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity plugin = next(caller, com.unionpay.uppay.PayActivity.class);
        shadowOf(caller).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    /** Waits for the app's result; the clock moves on too, so the SDK's query retries run. */
    void awaitResult() {
        assertTrue("timed out waiting for the app's result", run(15000, () -> !results.isEmpty()));
    }

    /** Lets the SDK run on for a while, for anything that would still follow. */
    static void settle() {
        run(1500, () -> false);
    }

    private static boolean run(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }
}
