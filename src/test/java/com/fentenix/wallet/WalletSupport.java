package com.fentenix.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fentenix.CashierTestSupport;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

/** Screen roots, the way to the charge screen, the app's result. */
abstract class WalletSupport extends CashierTestSupport {

    /**
     * The decor view covers the whole window, so the texts read from it include everything on the
     * screen.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The wallet hub pays an order of price fen with too small a balance: 9876 opens the charge screen. */
    ChargeActivity chargeScreen(int balance, int price) {
        server.setHubStyle(1);
        server.setBalance(balance);
        startPay("金币礼包", price);
        FenteNixHubActivity hub = next(app, FenteNixHubActivity.class);
        click(view(hub, "button_submit"), "酷币支付");
        // Balance must be below price, or the wallet pays at once and no charge screen opens.
        return next(hub, ChargeActivity.class);
    }

    /** Waits for the app's result; the clock moves on too, so the SDK's query retries run. */
    void awaitResult() {
        advanceUntil("the app's result", () -> !results.isEmpty());
    }
}
