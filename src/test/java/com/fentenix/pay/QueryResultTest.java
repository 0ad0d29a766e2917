/*
 * Covers the span after a channel answers but before the app gets a result. In that span the hub
 * queries the test server, retries, and asks the payer whether to keep querying. It also covers a
 * new tap while an earlier unconfirmed order is pending, which asks first only when the pay type
 * differs. Last, it covers the back-press dialog that reports a cancel. giveUpUnconfirmedAlipay
 * sets up the pending order for three of the tests.
 */
package com.fentenix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;

import com.alipay.sdk.app.PayTask;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;

/** Confirming the result, an earlier unpaid order, and leaving the hub. */
public class QueryResultTest extends PayHubFlow {

    /**
     * Dialog texts the tests wait for: the question after the query retries run out, and the
     * question about a pending earlier order.
     */
    private static final String TIMEOUT = "暂未查询到支付结果，是否继续查询？";
    private static final String PENDING = "您有一笔订单查询支付结果中，是否放弃这笔订单重新支付？";

    @Test
    public void alipayInProcessIsQueriedWithRetriesThenAsksAndContinuingFindsThePayment() {
        PayHubActivity hub = openHub();
        // Status 8000 is not a plain paid answer, so the hub goes on to query the server.
        PayTask.setNextResult("resultStatus={8000};memo={};result={}");
        long start = SystemClock.uptimeMillis();
        tapPayType(hub, "支付宝");
        Dialog asked = dialogSaying(TIMEOUT);
        // three retries one second (QueryInterv) apart before the payer is asked
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertFalse(loadingShown());
        assertTrue(results.isEmpty());

        // Marked paid only after the question, so every retry before it found the order unpaid.
        server.markPaid(server.lastOrderId());
        click(asked, "继续查询");
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        assertTrue(closed(hub));
    }

    @Test
    public void pendingOrderOfOtherTypeAsksAndKeepQueryingFindsItPaid() {
        PayHubActivity hub = openHub();
        String earlier = giveUpUnconfirmedAlipay(hub);
        tapPayType(hub, "银联");
        Dialog pending = dialogSaying(PENDING);
        server.markPaid(earlier);
        click(pending, "继续查询");
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        // The last order id is still the earlier one: continuing to query made no new order.
        assertEquals(earlier, server.lastOrderId());
    }

    @Test
    public void pendingOrderOfOtherTypePayAgainDropsItAndOrdersAnew() {
        PayHubActivity hub = openHub();
        String earlier = giveUpUnconfirmedAlipay(hub);
        tapPayType(hub, "银联");
        click(dialogSaying(PENDING), "重新支付");
        // Paying again closes the earlier order and waits for a fresh one.
        newOrder(earlier);
        assertEquals("CLOSED", server.orderStatus(earlier));
        // The fresh order goes to the UnionPay plugin activity.
        assertEquals(PayActivity.class.getName(), waitForPlugin(hub).intent.getComponent().getClassName());
    }

    @Test
    public void pendingOrderOfSameTypeIsQueriedWithoutAsking() {
        PayHubActivity hub = openHub();
        String earlier = giveUpUnconfirmedAlipay(hub);
        tapPayType(hub, "支付宝");
        // Same pay type: the query dialog shows at once, without the pending-order question.
        dialogSaying("正在查询支付结果…");
        server.markPaid(earlier);
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        assertEquals(earlier, server.lastOrderId());
    }

    @Test
    public void leavingTheHubAsksAndReportsCancel() {
        PayHubActivity hub = openHub();
        waitUntil("the ad image", () -> view(hub, "remoteImageView_layout").isShown());
        view(hub, "remoteImageView_close").performClick();
        hub.onBackPressed();
        // Cancel in the leave dialog keeps the hub open and reports nothing.
        click(dialogSaying("确认放弃购买商品？"), "取消");
        assertFalse(closed(hub));
        assertTrue(results.isEmpty());

        hub.onBackPressed();
        click(dialogSaying("确认放弃购买商品？"), "确定");
        waitUntil("the app's result", () -> !results.isEmpty());
        assertEquals(1, results.size());
        // Leaving gives the app code 2 with the cancel message.
        assertEquals(2, results.get(0).code);
        assertEquals("取消支付", results.get(0).msg);
        assertTrue(closed(hub));
    }

    /** Alipay says paid, the server never confirms, the payer gives up the query (10108): the hub stays. */
    private String giveUpUnconfirmedAlipay(PayHubActivity hub) {
        PayTask.setNextResult(ALIPAY_PAID);
        tapPayType(hub, "支付宝");
        // Cancelling the question ends the query with no result; the order id is returned so
        // callers can mark it paid later.
        click(dialogSaying(TIMEOUT), "取消");
        settle();
        assertFalse(closed(hub) || loadingShown());
        assertTrue(results.isEmpty());
        return server.lastOrderId();
    }
}
