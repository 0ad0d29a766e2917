/*
 * Starts a cashier session from an app order and checks what the app and the payer see. With a
 * valid price, the pay hub shows the wares name, price and pay types. A server refusal is passed
 * on with its code and message, and a stopped server gives a network error dialog. It also checks
 * that Cashier keeps its pay type list when an order reply carries none.
 */
package com.fentenix.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentenix.CashierTestSupport;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.paycode.OpenIDRetCode;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cashier.CashierServer;

/** An app's order opens a cashier session and the pay hub. */
public class StartSessionTest extends CashierTestSupport {

    @Test
    public void orderOpensPayHubWithWaresPriceAndPayTypes() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);

        assertEquals("金币礼包", text(hub, "tv_wares_name_aipay"));
        // 1250 shows as 12.50元, so the price is in hundredths of a yuan; startsWith allows text
        // after it.
        assertTrue(text(hub, "tv_price_aipay"), text(hub, "tv_price_aipay").startsWith("12.50元"));
        List<String> rows = texts(view(hub, "ll_pay_list"));
        assertTrue(rows.toString(), rows.contains("支付宝"));
        assertTrue(rows.toString(), rows.contains("银联"));
        assertTrue(results.isEmpty());

        // an order reply without its own pay type list keeps the session's pay types
        List<?> types = new ArrayList<>(Cashier.instance().getmPaytypeSchema());
        // An empty Order_Schema has no pay type list of its own.
        Cashier.instance().notifyPayTypeInfo(new Order_Schema());
        assertEquals(types, Cashier.instance().getmPaytypeSchema());
    }

    @Test
    public void refusedSessionReachesTheAppWithServerCodeAndMessage() {
        // A price of 0 is refused by the server with 1002, and its message reaches the app
        // unchanged.
        startPay("金币礼包", 0);
        waitUntil("the app's result", () -> !results.isEmpty());
        assertEquals(1, results.size());
        assertEquals(1002, results.get(0).code);
        assertEquals("缺少价格", results.get(0).msg);
    }

    @Test
    public void unreachableServerShowsTheErrorAndGivesTheAppItsNetworkCode() {
        // With the server stopped, the session request cannot connect.
        CashierServer.stop();
        startPay("金币礼包", 1250);
        // The loading dialog shows first: the wait is for the error dialog itself.
        waitUntil("the error dialog", () -> showing("网络未连接，请检查网络设置"));
        assertTrue(results.isEmpty());

        // The app's result comes only after the payer confirms the dialog, and no activity is
        // started.
        click(dialog(), "确定");
        assertEquals(1, results.size());
        assertEquals(OpenIDRetCode.RETCODE_UNNCONNECT, results.get(0).code);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
