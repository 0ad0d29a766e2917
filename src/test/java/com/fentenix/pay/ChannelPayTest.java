/*
 * Drives each pay channel from the hub. Tapping a pay type makes an order on the test server and
 * the channel SDK answers with a preset result. The hub then confirms with the server before the
 * app's callback gets a result. Each test sets the SDK's next answer before the tap, marks the new
 * order paid on the server, then waits for results. Paid results carry a SHA-256 sign over the
 * session's order fields, rebuilt by serverSign. Cancels, refusals, a missing Tenpay install and
 * pay types without a channel are checked for the results, orders and loading dialogs they leave.
 */
package com.fentenix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.pay.channel.alipay.AliPayHandler;
import com.fentenix.pay.channel.tenpay.TenPayWebViewDialog;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.WebActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The payer picks a pay type on the hub and the channel's SDK answers. */
public class ChannelPayTest extends PayHubFlow {

    @Test
    public void alipayPaidClosesHubReportsServerSignAndOpensReturnPage() {
        PayHubActivity hub = openHub();
        // Preset before the tap, so the Alipay call made after the order gets the paid answer.
        PayTask.setNextResult(ALIPAY_PAID);
        tapPayType(hub, "支付宝");
        String order = newOrder(null);
        // The order is marked paid on the server because the SDK's answer alone is not reported:
        // the hub queries the server first.
        server.markPaid(order);
        advanceUntil("the app's result", () -> !results.isEmpty());

        assertEquals(1, results.size());
        assertEquals(0, results.get(0).code);
        // 401 is the pay type in the Alipay sign, and 1250 is the price from the app's order.
        assertEquals(serverSign(order, 401, 1250), results.get(0).sign);
        assertTrue(closed(hub));
        WebActivity page = next(app, WebActivity.class);
        assertEquals("返回游戏", text(page, "tv_left_title_master"));
        WebView web = (WebView) view(page, "about_contents");
        // After success the return page loads BASE/return with the order id as the OrderID
        // parameter.
        assertEquals(BASE + "/return?OrderID=" + order, shadowOf(web).getLastLoadedUrl());
        view(page, "title_bar_layout_back").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayCancelKeepsHubQuietAndTheNextOrderDropsTheCancelledOne() {
        PayHubActivity hub = openHub();
        tapPayType(hub, "支付宝");
        // With no preset, PayTask answers with a cancel, as the recorder in the next test also
        // shows.
        String first = newOrder(null);
        settle();
        assertFalse(loadingShown());
        assertTrue(results.isEmpty());
        assertFalse(closed(hub));

        PayTask.setNextResult(ALIPAY_PAID);
        tapPayType(hub, "支付宝");
        // The second order must differ from the first, and placing it leaves the cancelled order
        // CLOSED on the server.
        String second = newOrder(first);
        assertEquals("CLOSED", server.orderStatus(first));
        server.markPaid(second);
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
    }

    @Test
    public void alipayOrderEndsTheLoadingOnTheMainThreadBeforeAlipayAnswers() {
        PayHubActivity hub = openHub();
        List<String> calls = new CopyOnWriteArrayList<>();
        // Builds the order for pay type 401 directly and calls the handler itself, without a tap
        // on the hub.
        OrderBean order = CoolPadPay.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(401));
        new AliPayHandler().startPay(order, recorder(PayCallback.class, calls), hub);
        // Each recorded call is tagged with its thread: onOrderSuccess comes before Alipay's
        // cancel, and both run on main.
        waitUntil("Alipay's answer", () -> calls.size() == 2);
        assertEquals(List.of("onOrderSuccess@main", "onPayCancel@main"), calls);
    }

    @Test
    public void unionPaySuccessIsConfirmedAndTheNextCashierOffersUnionPayFirst() {
        PayHubActivity hub = openHub();
        // The UnionPay activity reads this static field when it answers; here it answers success.
        PayActivity.nextResult = "success";
        tapPayType(hub, "银联");
        String order = newOrder(null);
        server.markPaid(order);
        // The plugin's answer reaches the hub only here, after the order is already marked paid.
        unionPayAnswers(hub);
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        assertTrue(closed(hub));
        next(app, WebActivity.class);

        PayHubActivity again = openHub();
        // The new hub's first pay row starts with the last-used label and UnionPay, so the channel
        // that succeeded is remembered into the next session.
        ViewGroup list = (ViewGroup) ((ViewGroup) view(again, "ll_pay_list")).getChildAt(0);
        List<String> first = texts(((ViewGroup) list.getChildAt(0)).getChildAt(0));
        assertEquals("[上次使用, 银联]", first.subList(0, 2).toString());
    }

    @Test
    public void unionPayCancelShowsNothingAndQueriesNothing() {
        PayHubActivity hub = openHub();
        tapPayType(hub, "银联");
        String order = newOrder(null);
        server.markPaid(order); // a query now would report paid
        unionPayAnswers(hub);
        // A cancel runs no query, so the order marked paid stays unreported.
        settle();
        assertFalse(loadingShown());
        assertTrue(results.isEmpty());
        assertFalse(closed(hub));
    }

    @Test
    public void tenpayPaidThroughTheServiceIsConfirmedWithTheServer() {
        PayHubActivity hub = openHub();
        TenpayServiceHelper.setNextReply(TenpayServiceHelper.REPLY_PAID);
        tapPayType(hub, "财付通");
        String order = newOrder(null);
        server.markPaid(order);
        advanceUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        // 402 is the pay type in the Tenpay sign.
        assertEquals(serverSign(order, 402, 1250), results.get(0).sign);
    }

    @Test
    public void tenpayRefusalShowsTheServiceMessageAndNoResult() {
        PayHubActivity hub = openHub();
        // A refusal reply: its info text is shown in a dialog as given.
        TenpayServiceHelper.setNextReply("{\"statusCode\":\"66200001\",\"info\":\"账户余额不足\",\"result\":\"\"}");
        tapPayType(hub, "财付通");
        newOrder(null);
        dialogSaying("账户余额不足");
        assertTrue(results.isEmpty());
        assertFalse(closed(hub));
    }

    @Test
    public void tenpayPageIsCancelledByTheBackKeyOnly() {
        List<String> calls = new ArrayList<>();
        TenPayWebViewDialog page = new TenPayWebViewDialog(app, BASE + "/tenpay");
        page.SetPayCallback(recorder(TenPayWebViewDialog.ITenPayWebViewCallback.class, calls));
        page.show();
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume up is ignored; only back reports PayCancel, on the main thread.
        assertTrue(calls.isEmpty());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("PayCancel@main"), calls);
    }

    @Test
    public void tenpayNotInstalledAsksForTheInstallerWithoutAnOrder() {
        PayHubActivity hub = openHub();
        // resetTenpay in PayHubFlow sets installed back to true after each test.
        TenpayServiceHelper.setInstalled(false);
        int asked = TenpayServiceHelper.getInstallRequests();
        tapPayType(hub, "财付通");
        // The count is taken before the tap, so exactly one new install request is awaited.
        waitUntil("the installer asked for", () -> TenpayServiceHelper.getInstallRequests() == asked + 1);
        assertFalse(loadingShown());
        // No order on the server shows the install check comes before ordering.
        assertNull(server.lastOrderId());
    }

    @Test
    public void payTypesWithoutChannelReport20001() {
        PayHubActivity hub = openHub();
        // Both pay types have no channel, so each shows the unsupported dialog and makes no order.
        for (String name : new String[] {"微信", "话费"}) {
            tapPayType(hub, name);
            click(dialogSaying("暂不支持该支付方式，请选择其他支付方式"), "确定");
            assertFalse(loadingShown());
        }
        assertNull(server.lastOrderId());
        assertTrue(results.isEmpty());
    }

    /** The sign the stand-in gives for a paid order of this session. */
    private static String serverSign(String order, int payType, int price) {
        // Rebuilds the server's sign: TransID, CpOrderID, OrderID, PayType, Price and Result=0 are
        // joined with & in this order and hashed with SHA-256.
        try {
            String data = "TransID=" + Cashier.instance().getTransID() + "&CpOrderID=" + CP_ORDER_ID
                    + "&OrderID=" + order + "&PayType=" + payType + "&Price=" + price + "&Result=0";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest's number positive, and %064x pads it to 64 hex digits,
            // keeping the leading zeros.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
