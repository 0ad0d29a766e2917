package com.fentenix.cardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fentenix.CashierTestSupport;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.pay.channel.gamepay.GamePayHandler;
import com.fentenix.pay.channel.gamepay.GamepayActivity;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Pay by game card or mobile card from the hub, through GamepayActivity and Nocard_pay. */
public class CardPayTest extends CashierTestSupport {

    @Test
    public void gameCardPaysFromTheHubToTheAppsResult() throws Exception {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        tapPayType(hub, "游戏点卡");
        GamepayActivity card = next(hub, GamepayActivity.class);

        assertEquals("游戏点卡", text(card, "tv_left_title_master"));
        // The 1250 price shows as 12.5元: this screen drops the trailing zero.
        assertEquals("支付金额：12.5元", text(card, "tv_gamepay_price"));
        assertTrue(texts(card.getWindow().getDecorView()).contains("骏网一卡通"));
        type(card, "et_gamepay_card_no", "JW0001");
        type(card, "et_gamepay_card_pwd", "secret");
        click(view(card, "btn_gamepay_pay"), "确认支付");
        waitUntil("the card screen to close", card::isFinishing);

        // the smallest face value of the first card kind that covers 12.50 yuan
        JSONObject info = new JSONObject(server.orderPayInfo(server.lastOrderId()));
        assertEquals("jw", info.getString("CardType"));
        assertEquals(3000, info.getInt("CardValue"));
        // Card number and password travel as typed, inside the order's pay info kept by the
        // server.
        assertEquals("JW0001", info.getString("CardNo"));
        assertEquals("secret", info.getString("CardPwd"));
        // The order is marked paid only after the card screen has closed, so the app's result
        // depends on the client's later query finding it paid.
        server.markPaid(server.lastOrderId());

        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        assertFalse(results.get(0).sign.isEmpty());
    }

    @Test
    public void emptyCardPasswordIsRefusedAndTheMessageReachesThePayer() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        payByCard(hub, "手机充值卡", "CM0001", "");

        // The refusal shows twice, as a toast from the card screen and as a dialog over the hub,
        // and no order is created.
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        waitUntil("the hub's dialog", () -> showing("请输入卡号和密码"));
        assertNull(server.lastOrderId());
        assertTrue(results.isEmpty());
    }

    /** GamePay passed 6111 to onOrderFail, so "继续查询" found no previous order to query. */
    @Test
    public void anotherCardWhileAnOrderIsUnconfirmedQueriesThatOrder() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        payByCard(hub, "游戏点卡", "JW0001", "secret");
        String first = server.lastOrderId();
        // Without markPaid the query gives up and asks whether to keep querying; 取消 leaves the
        // first order unconfirmed.
        advanceUntil("the query timeout", () -> showing("暂未查询到支付结果，是否继续查询？"));
        click(dialog(), "取消");

        payByCard(hub, "手机充值卡", "CM0001", "secret");
        waitUntil("the pending order dialog", () -> showing("您有一笔订单查询支付结果中，是否放弃这笔订单重新支付？"));
        assertEquals(first, server.lastOrderId());
        // 继续查询 resumes the query for the first order, which is then marked paid and reported to
        // the app as code 0.
        click(dialog(), "继续查询");
        server.markPaid(first);

        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
    }

    @Test
    public void mobileCardRowNeedsAnAmountWithinItsCardsMaxFee() {
        startPay("钻石箱", 60000);
        PayHubActivity hub = next(app, PayHubActivity.class);
        List<String> rows = texts(view(hub, "ll_pay_list"));
        assertTrue(rows.toString(), rows.contains("游戏点卡"));
        // At 60000 the mobile-card row is filtered out while the game-card row stays.
        assertFalse(rows.toString(), rows.contains("手机充值卡"));
    }

    @Test
    public void payerLeavesAtTheFeeDialogOrTheCardScreenWithoutAnOrder() {
        server.setDiscount(2, 105);
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        tapPayType(hub, "游戏点卡");
        // With discount 105 on pay type 2, 1250 becomes 1312.5 and is shown as 13.12元, so 0.62 of
        // it is the fee.
        assertTrue(showing("您共需要支付13.12元，其中0.62元为手续费"));
        click(dialog(), "取消");
        // Cancelling the fee dialog must start no card screen.
        assertNull(shadowOf(hub).getNextStartedActivity());

        tapPayType(hub, "游戏点卡");
        click(dialog(), "支付");
        GamepayActivity card = next(hub, GamepayActivity.class);
        assertEquals("支付金额：13.12元", text(card, "tv_gamepay_price"));
        card.onBackPressed();
        // The main looper is idled so work posted by the back press runs before the screen and the
        // dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(card.isFinishing());
        // Every dialog shown during the test must be closed by now, so none is left over the hub.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(d.getWindow().getDecorView()).toString(), d.isShowing());
        }
        assertNull(server.lastOrderId());
        assertTrue(results.isEmpty());
    }

    @Test
    public void combinedPayByGameCardOpensTheCardScreen() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        // Pay type 2 is the game-card type in these tests; the combo path builds the order from it
        // and the handler opens the same card screen.
        OrderBean order = CoolPadPay.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(2));
        new GamePayHandler().startComboPay(order, recorder(PayCallback.class, new ArrayList<>()), hub);
        next(hub, GamepayActivity.class);
    }

    /**
     * The card screen finishes both on an accepted entry and on a refused one, as the
     * empty-password test shows, so callers check the outcome afterwards.
     */
    private void payByCard(PayHubActivity hub, String row, String cardNo, String pwd) {
        tapPayType(hub, row);
        GamepayActivity card = next(hub, GamepayActivity.class);
        type(card, "et_gamepay_card_no", cardNo);
        type(card, "et_gamepay_card_pwd", pwd);
        click(view(card, "btn_gamepay_pay"), "确认支付");
        waitUntil("the card screen to close", card::isFinishing);
    }
}
