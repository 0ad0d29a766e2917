package com.fentenix.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.fentenix.CashierTestSupport;
import com.fentenix.ui.WebActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;

/** J17's return page: after a paid order WebActivity opens the order's return page from the app. */
public class ReturnPageTest extends CashierTestSupport {

    @Test
    public void paidOrderOpensItsReturnPage() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        tapPayType(hub, "支付宝");
        waitUntil("the order", () -> server.lastOrderId() != null);
        String orderId = server.lastOrderId();
        server.markPaid(orderId);

        // The query may have asked before the order was paid: its retry needs the clock to move.
        advanceUntil("the return page", () -> shadowOf(app).peekNextStartedActivity() != null);
        WebActivity page = next(app, WebActivity.class);
        assertEquals("返回游戏", text(page, "tv_left_title_master"));
        assertEquals(ServiceCenterTest.BASE + "/return?OrderID=" + orderId,
                shadowOf((WebView) view(page, "about_contents")).getLastLoadedUrl());
        waitUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);

        view(page, "title_bar_layout_back").performClick();
        assertTrue(page.isFinishing());
    }
}
