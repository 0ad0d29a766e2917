/*
 * Tests the wallet hub against the in-memory cashier server. Each test first sets the server's hub
 * style, balances and pay password, then starts a payment and walks the screens that follow. It
 * ends by checking the app's result and the balances the server holds, all in fen. The two charge
 * tests leave the charge order open until the test marks it paid, which is when the server credits
 * the balance.
 */
package com.fentenix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.fentenix.pay.channel.gamepay.GamepayActivity;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Wallet pay from the wallet hub; charge after a short balance, by a chosen amount or a card. */
public class WalletPayTest extends WalletSupport {

    @Test
    public void walletHubShowsTheBalanceAndPaysFromIt() {
        server.setHubStyle(1);
        server.setBalance(1000);
        server.setBalanceA(200);
        startPay("金币礼包", 800);
        FenteNixHubActivity hub = next(app, FenteNixHubActivity.class);
        List<String> shown = texts(root(hub));
        // The 1000 fen balance plus the 200 fen bonus comes to 1200 fen, shown as 120.0 coins, so
        // one coin is 10 fen; the 800 fen price likewise shows as 80.0 coins.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "商品名称：金币礼包", "80.0币（8.0元）", "您的酷币余额：120.0酷币 （含 20.0赠币）")));

        click(view(hub, "button_submit"), "酷币支付");
        awaitResult();
        assertEquals(0, results.get(0).code);
        assertFalse(results.get(0).sign.isEmpty());
        // The server takes the bonus first: min(200, 800) = 200 comes from it, and the remaining
        // 600 comes from the 1000 balance, which leaves 400.
        assertEquals(0, server.balanceA());
        assertEquals(400, server.balance());
    }

    @Test
    public void passwordAboveTheNoPasswordLimitIsSentWithTheOrder() {
        server.setHubStyle(1);
        server.setPayPassword("123456");
        server.setBalance(30000);
        // With a password set, 20000 fen is above the 10000 fen limit, so the order only goes
        // through with the password attached; 30000 - 20000 leaves 10000.
        startPay("钻石礼包", 20000); // above the default no-password limit of 100 yuan
        FenteNixHubActivity hub = next(app, FenteNixHubActivity.class);
        ((EditText) view(hub, "myEditText")).setText("123456");
        awaitResult();
        assertEquals(0, results.get(0).code);
        assertEquals(10000, server.balance());
    }

    @Test
    public void shortBalanceOpensChargeThenChosenAmountPaysTheOrder() {
        // A 300 fen balance is below the 800 fen price, so the server answers 9876 and the charge
        // screen opens.
        ChargeActivity charge = chargeScreen(300, 800);
        assertEquals("酷币余额不足，请先充值", texts(root(dialog())).get(1));
        List<String> rows = texts(root(charge));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("支付宝", "财付通", "银联", "快捷支付", "手机充值卡", "游戏点卡")));

        tapRow(root(charge), "支付宝");
        SelectAmountActivity amount = next(charge, SelectAmountActivity.class);
        waitUntil("the amount grid", () -> texts(root(amount)).contains("10元"));
        assertTrue(texts(root(amount)).containsAll(Arrays.asList("支付宝充值", "10元", "20元", "50元", "100元", "200元", "500元")));
        PayTask.setNextResult(ALIPAY_PAID);
        click(view(amount, "btn_submit_pay"), "立即充值"); // the first amount, 10 yuan, is chosen
        waitUntil("the charge order", () -> server.lastOrderId() != null);
        // Marking the charge order paid credits its 1000 fen at the Alipay rate of 0%.
        server.markPaid(server.lastOrderId());

        awaitResult();
        assertEquals(0, results.get(0).code);
        assertEquals(300 + 1000 - 800, server.balance());
    }

    @Test
    public void cardChargeChargesTheChosenCardValue() {
        ChargeActivity charge = chargeScreen(300, 800);
        tapRow(root(charge), "手机充值卡");
        GamepayActivity card = next(charge, GamepayActivity.class);
        assertTrue(texts(root(card)).contains("按所选卡面额充值"));
        ((EditText) view(card, "et_gamepay_card_no")).setText("1234567890");
        ((EditText) view(card, "et_gamepay_card_pwd")).setText("9876543210");
        view(card, "btn_gamepay_pay").performClick(); // the smallest card, 10 yuan, is chosen
        waitUntil("the charge order", () -> server.lastOrderId() != null);
        server.markPaid(server.lastOrderId());

        awaitResult();
        assertEquals(0, results.get(0).code);
        // Card type 1 keeps 5% of the charge: 1000 * 95 / 100 = 950, and 300 + 950 - 800 = 450.
        assertEquals(300 + 1000 * 95 / 100 - 800, server.balance()); // the card type's rate is 5%
    }
}
