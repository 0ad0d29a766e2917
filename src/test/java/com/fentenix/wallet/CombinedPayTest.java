/*
 * Ticks the pay hub's wallet box with a given balance and price and follows the two outcomes. A
 * short balance charges the gap through a channel and then pays from the wallet. A covering
 * balance hands the payment over to the wallet hub.
 */
package com.fentenix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.alipay.sdk.app.PayTask;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;

import java.util.List;

/** The pay hub's wallet check box, with the balance short of the price or covering it. */
public class CombinedPayTest extends WalletSupport {

    private PayHubActivity checkWallet(int balance, int price) {
        server.setBalance(balance);
        startPay("金币礼包", price);
        PayHubActivity hub = next(app, PayHubActivity.class);
        ((CompoundButton) view(hub, "ipay_payhub_virualpay_check")).setChecked(true);
        return hub;
    }

    @Test
    public void shortBalanceChargesTheShortfallThenPaysFromWallet() {
        PayHubActivity hub = checkWallet(300, 800);
        // Balance 300 against price 800 leaves 500 short, shown as 5.00元.
        assertEquals("酷币余额不足，仍需要支付5.00元", text(hub, "ipay_payhub_chargtips"));
        // The list switches to charge types; waiting until 微信 is gone shows the switch is done.
        waitUntil("the charge types", () -> !texts(view(hub, "ll_pay_list")).contains("微信"));
        List<String> rows = texts(view(hub, "ll_pay_list"));
        assertTrue(rows.toString(), rows.contains("支付宝") && !rows.contains("话费"));

        PayTask.setNextResult(ALIPAY_PAID);
        tapRow(view(hub, "ll_pay_list"), "支付宝");
        waitUntil("the charge order", () -> server.lastOrderId() != null);
        server.markPaid(server.lastOrderId());

        awaitResult();
        assertEquals(0, results.get(0).code);
        assertEquals(0, server.balance()); // 500 charged, 800 paid
    }

    @Test
    public void coveringBalanceOpensTheWalletHub() {
        PayHubActivity hub = checkWallet(1000, 800);
        FenteNixHubActivity wallet = next(hub, FenteNixHubActivity.class);
        // The normal hub finishes once the wallet hub opens.
        assertTrue(hub.isFinishing());
        // A balance of 1000 shows as 100.0.
        assertTrue(texts(root(wallet)).contains("您的酷币余额：100.0酷币 "));

        click(view(wallet, "button_submit"), "酷币支付");
        awaitResult();
        assertEquals(0, results.get(0).code);
        // 1000 less the 800 price leaves 200.
        assertEquals(200, server.balance());
    }
}
